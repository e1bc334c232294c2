/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.cosmetics;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.torvaren.api.cosmetics.Cosmetic;
import net.torvaren.api.cosmetics.CosmeticApi;
import net.torvaren.core.ModuleState;
import net.torvaren.shared.config.CoreConfig;

import org.bukkit.entity.Player;
import org.spongepowered.configurate.ConfigurationNode;

/**
 * The cosmetics, read from the core config at start-up: cosmetics.profile-entry (default true),
 * cosmetics.slots (the slots this server uses, default hat, trail, gadget) and cosmetics.items
 * (a list of {id, slot, hidden, name, icon}; the defaults below when missing).
 */
@Singleton
public final class PaperCosmetics {

    private static final List<Cosmetic> DEFAULTS = List.of(
            new Cosmetic("crown", "hat", false, "<gold>Golden Crown", "GOLDEN_HELMET"),
            new Cosmetic("cap", "hat", false, "<white>Leather Cap", "LEATHER_HELMET"),
            new Cosmetic("fireworks", "trail", false, "<red>Firework Trail", "FIREWORK_ROCKET"),
            new Cosmetic("amethyst", "trail", false, "<light_purple>Amethyst Sparkle", "AMETHYST_SHARD"),
            new Cosmetic("echo", "trail", true, "<dark_aqua>Echo Wisps", "ECHO_SHARD"),
            new Cosmetic("bell", "gadget", false, "<yellow>Lobby Bell", "BELL"),
            new Cosmetic("star", "gadget", true, "<aqua>Star Wand", "NETHER_STAR"),
            new Cosmetic("turtle", "pet", false, "<green>Turtle Buddy", "PRISMARINE"));

    public record Settings(boolean profileEntry) {
    }

    private final Settings settings;
    private final List<Cosmetic> cosmetics = new ArrayList<>();
    private final Set<String> slots = new LinkedHashSet<>();

    @Inject
    public PaperCosmetics(CoreConfig config, ModuleState modules) {
        this.settings = new Settings(config.node("cosmetics", "profile-entry").getBoolean(true));
        ConfigurationNode slotList = config.node("cosmetics", "slots");
        if (slotList.virtual()) {
            slots.addAll(List.of("hat", "trail", "gadget"));
        } else {
            slotList.childrenList().forEach(slot -> slots.add(slot.getString("")));
        }
        ConfigurationNode items = config.node("cosmetics", "items");
        if (items.virtual()) {
            cosmetics.addAll(DEFAULTS);
        } else {
            for (ConfigurationNode item : items.childrenList()) {
                String id = item.node("id").getString("");
                cosmetics.add(new Cosmetic(id, item.node("slot").getString(""), item.node("hidden").getBoolean(false),
                        item.node("name").getString(id), item.node("icon").getString("CHEST")));
            }
        }
        CosmeticApi.provide(modules.enabled("cosmetics") ? this : null);
    }

    public Settings settings() {
        return settings;
    }

    public List<Cosmetic> cosmetics() {
        return List.copyOf(cosmetics);
    }

    public Set<String> slots() {
        return Set.copyOf(slots);
    }

    /** Whether the player owns it and this server uses its slot. */
    public boolean ownsHere(Player player, Cosmetic cosmetic) {
        return slots.contains(cosmetic.slot()) && player.hasPermission("torvaren.cosmetics." + cosmetic.id());
    }
}
