// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

import java.util.Locale;

/** Item and block types: the ones the lobby, its config defaults and the stand-ins name. */
public enum Material {
    AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, STONE, DIRT, GLASS, BEDROCK,
    AMETHYST_SHARD, ARROW, BARRIER, BELL, BLACK_STAINED_GLASS_PANE, BOOK, CAKE, CHEST, CLOCK, COMPARATOR,
    COMPASS, DIAMOND, ECHO_SHARD, EMERALD, ENDER_CHEST, ENDER_EYE, ENDER_PEARL, EXPERIENCE_BOTTLE, FEATHER,
    FIREWORK_ROCKET, GOLDEN_APPLE, GOLDEN_HELMET, GOLD_BLOCK, GOLD_INGOT, GRASS_BLOCK, GRAY_DYE,
    GRAY_STAINED_GLASS_PANE, IRON_DOOR, IRON_INGOT, LEAD, LEATHER_HELMET, LIME_CONCRETE, LIME_DYE, MAP,
    NAME_TAG, NETHER_STAR, OAK_DOOR, OAK_SIGN, PAPER, PLAYER_HEAD, PRISMARINE, RED_CONCRETE, RED_DYE,
    SUNFLOWER, TNT, TOTEM_OF_UNDYING, WHITE_BANNER, WRITABLE_BOOK;

    /** The material for a name such as "compass", "minecraft:compass" or "Oak Sign", or null. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String filtered = name.startsWith("minecraft:") ? name.substring("minecraft:".length()) : name;
        filtered = filtered.toUpperCase(Locale.ENGLISH).replaceAll("\\s+", "_").replaceAll("\\W", "");
        try {
            return valueOf(filtered);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    /** Whether an item of this type can exist (air and fluids cannot). */
    public boolean isItem() {
        return !isAir() && this != WATER && this != LAVA;
    }

    /** Whether this type can be placed as a block. */
    public boolean isBlock() {
        return switch (this) {
            case AIR, CAVE_AIR, VOID_AIR, WATER, LAVA, STONE, DIRT, GLASS, BEDROCK, BARRIER, BELL, CAKE, CHEST,
                 COMPARATOR, ENDER_CHEST, GOLD_BLOCK, GRASS_BLOCK, IRON_DOOR, LIME_CONCRETE, OAK_DOOR, OAK_SIGN,
                 PLAYER_HEAD, RED_CONCRETE, SUNFLOWER, TNT, WHITE_BANNER, BLACK_STAINED_GLASS_PANE,
                 GRAY_STAINED_GLASS_PANE -> true;
            default -> false;
        };
    }

    public int getMaxStackSize() {
        return switch (this) {
            case GOLDEN_HELMET, LEATHER_HELMET, TOTEM_OF_UNDYING, WRITABLE_BOOK, CAKE -> 1;
            case ENDER_PEARL, OAK_SIGN, WHITE_BANNER -> 16;
            default -> 64;
        };
    }
}
