/*
 * Checks the lobby world rules: the locked hotbar, protection from breaking, placing, damage and
 * hunger, double jump instead of flight, and the teleport back to spawn below the void height. It
 * also checks who is exempt: builders in build mode, players with real flight (creative builders,
 * fly grants, vanished players), worlds that are not lobby worlds, and a server with void teleport
 * switched off in config. Each action is a console line, and the result is read from what the
 * player received or from the player's state.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.torvaren.core.CoreApi;
import net.torvaren.core.vanish.VanishService;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** Hotbar lock, protection, double jump and void teleport in the lobby worlds. */
class WorldRulesTest extends ServerTestBase {

    /**
     * The spawn at 5.5 70 5.5 and a void height of 0 make "world" a lobby world with a void
     * rescue.
     */
    private static final String LOCATIONS = """
            spawns:
              world: {x: 5.5, y: 70.0, z: 5.5, yaw: 0.0, pitch: 0.0}
            void-heights:
              world: 0.0
            """;

    /**
     * Returns "-" for an empty slot, so the result can always be compared as text.
     */
    private String item(StandInPlayer player, int slot) {
        ItemStack stack = player.getInventory().getItem(slot);
        return stack == null ? "-" : stack.getType().name();
    }

    @Test
    void hotbarLock() {
        start();
        var alex = join("Alex");
        run("Alex hold 0");
        // The four clicks cover a plain click, a number-key swap from slot 20 into hotbar slot 0,
        // a shift-click and a right click. Each one must be cancelled.
        for (String action : new String[] {"click 0", "click 20 key 0", "click 0 shift-left", "click 8 right"})
            assertEquals(List.of("click cancelled"), said(alex, "Alex " + action), action);
        assertEquals(List.of("drop cancelled"), said(alex, "Alex drop"));
        assertEquals(List.of("swap cancelled"), said(alex, "Alex swap"));
        assertEquals("COMPASS", item(alex, 0));
        assertEquals("LIME_DYE", item(alex, 8));
        assertNull(alex.getInventory().getItem(20));
        // Slot 40 of a Bukkit player inventory is the off hand, so this shows the swap left it
        // empty.
        assertNull(alex.getInventory().getItem(40), "nothing reached the off hand");
    }

    @Test
    void buildModeFreesClicksButNeverDragsOrDrops() {
        start("world", "other");
        var alex = join("Alex");
        run("perm Alex torvaren.lobby.build");
        run("Alex /build");
        // Without the permission build mode does not count, so the next entry hands out the hotbar.
        run("perm Alex -torvaren.lobby.build");
        // Leaving and re-entering the lobby world while the permission is withdrawn hands out the
        // hotbar again, although build mode is still on. The permission is then restored before
        // the clicks.
        run("Alex tp other");
        run("Alex tp world");
        run("perm Alex torvaren.lobby.build");
        assertEquals(List.of(), said(alex, "Alex click 0"), "a builder may pick the item up");
        // Drags stay cancelled even for a builder in build mode.
        assertEquals(List.of("drag cancelled"), said(alex, "Alex drag 20"));
        run("Alex click 0");
        run("Alex hold 0");
        // Dropping is cancelled for builders too, so the compass is still in slot 0.
        assertEquals(List.of("drop cancelled"), said(alex, "Alex drop"));
        assertEquals("COMPASS", item(alex, 0));
    }

    @Test
    void protection() {
        start("world", "other");
        var alex = join("Alex");
        alex.getInventory().setItem(5, new ItemStack(Material.STONE, 4));
        run("Alex hold 5");
        // Each action must produce exactly one cancellation line, and health and food must stay
        // full.
        for (String action : new String[] {"break", "place", "hurt", "hunger"})
            assertEquals(1, said(alex, "Alex " + action).stream().filter(line -> line.endsWith(" cancelled")).count(), action);
        assertEquals(20.0, alex.getHealth());
        assertEquals(20, alex.getFoodLevel());

        run("perm Alex torvaren.lobby.build");
        run("Alex /build");
        alex.getInventory().setItem(5, new ItemStack(Material.STONE, 4));
        // A builder's break removes the block below the feet at 0 63 0, and a place puts stone at
        // 0 64 1.
        assertEquals(List.of("break: 0 63 0 is now AIR"), said(alex, "Alex break"));
        assertEquals(List.of("place: 0 64 1 is now STONE"), said(alex, "Alex place"));
        assertEquals(List.of("damage cancelled"), said(alex, "Alex hurt"), "builders take no damage either");
        run("Alex /build");

        run("Alex tp other");
        // In a world that is not a lobby world, damage and hunger go through: health falls from 20
        // to 18 and food to 19.
        assertEquals(List.of("health: 18.0"), said(alex, "Alex hurt"), "other worlds are not protected");
        assertEquals(List.of("food: 19"), said(alex, "Alex hunger"));
    }

    @Test
    void doubleJump() {
        start();
        var alex = join("Alex");
        // Flight is allowed only so that the fly toggle can be caught and turned into a leap.
        assertTrue(alex.getAllowFlight());
        assertEquals(List.of("sound: minecraft:entity.bat.takeoff", "flight cancelled"), said(alex, "Alex fly"));
        assertFalse(alex.isFlying());
        assertFalse(alex.getAllowFlight(), "no second jump in the air");
        // The leap is 1.0 upward plus 1.5 along the look direction, which here is the +z axis.
        assertEquals(1.0, alex.getVelocity().getY());
        assertEquals(1.5, alex.getVelocity().getZ(), 1e-9, "the leap goes where the player looks");
        // Without the ground flag the move counts as airborne, so the jump stays used up.
        run("Alex move 0.5 64 3 ");
        assertFalse(alex.getAllowFlight(), "not yet on the ground");
        run("Alex move 0.5 64 4 ground");
        assertTrue(alex.getAllowFlight(), "landing gives the jump back");
    }

    @Test
    void creativeBuildersVanishedAndGrantedPlayersKeepRealFlight() {
        start("world", "other");
        var alex = join("Alex");
        var bob = join("Bob");
        var cleo = join("Cleo");
        run("perm Alex torvaren.lobby.build");
        run("Alex /build");
        assertEquals(GameMode.CREATIVE, alex.getGameMode());
        run("perm Bob torvaren.fly");
        CoreApi.get().injector().getInstance(VanishService.class).setVanished(cleo, true);
        for (StandInPlayer player : List.of(alex, bob, cleo)) {
            // None of the three gets a cancellation or a leap; each one really flies.
            assertEquals(List.of(), said(player, player.getName() + " fly"), player.getName());
            assertTrue(player.isFlying(), player.getName());
        }
        run("Bob tp other");
        assertTrue(bob.getAllowFlight(), "a flight grant keeps flight outside the lobby");
        run("Bob tp world");
        run("perm Bob -torvaren.fly");
        run("Bob fly");
        // Once the fly grant is revoked, Bob's fly attempt is handled as a double jump again.
        assertEquals(List.of("sound: minecraft:entity.bat.takeoff", "flight cancelled"), said(bob, "Bob fly"));
    }

    @Test
    void voidTeleport() throws Exception {
        seed("plugins/TorvarenLobby/locations.yml", LOCATIONS);
        start();
        var alex = join("Alex");
        // At y 1 Alex is still above the void height of 0; at y -1 he is sent to the spawn.
        run("Alex move 5 1 5");
        assertEquals(List.of("sound: minecraft:entity.enderman.teleport"), said(alex, "Alex move 5 -1 5"));
        assertEquals(70.0, alex.getLocation().getY());
        assertEquals(5.5, alex.getLocation().getX());
        assertEquals(0f, alex.getFallDistance(), "the fall is forgiven");
    }

    @Test
    void voidTeleportSparesBuildersOtherWorldsAndSwitchedOffServers() throws Exception {
        seed("plugins/TorvarenLobby/locations.yml", LOCATIONS);
        start("world", "other");
        var alex = join("Alex");
        run("perm Alex torvaren.lobby.build");
        run("Alex /build");
        // A builder below the void height is left in place; only turning build mode off brings him
        // back to spawn.
        run("Alex move 5 -10 5");
        assertEquals(-10.0, alex.getLocation().getY(), "builders may dig below the void height");
        assertEquals(List.of("sound: minecraft:entity.enderman.teleport", "chat: Build mode off."),
                said(alex, "Alex /build"), "leaving build mode below the void rescues");
        assertEquals(70.0, alex.getLocation().getY());
        run("Alex tp other");
        // "other" has no void height, so y -10 there stays.
        run("Alex move 0 -10 0");
        assertEquals("other", alex.getWorld().getName());
        assertEquals(-10.0, alex.getLocation().getY());
        // The restart reuses the same temp folder, so the seeded locations.yml stays and only the
        // config below is added.
        server.stop();

        seed("plugins/TorvarenLobby/config.yml", "features:\n  void-teleport: false\n");
        start();
        var bob = join("Bob");
        run("Bob move 5 -10 5");
        // With void-teleport false, a player below the void height stays where he is.
        assertEquals(-10.0, bob.getLocation().getY());
    }
}
