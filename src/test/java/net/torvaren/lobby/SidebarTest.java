/*
 * Checks the lobby sidebar rows as the look command prints them. The first case seeds a profile
 * with level, xp and two balances, and grants a rank permission. The second case turns off levels
 * and economy in the core config and vanishes one of two players. In that case the rank, online
 * count and footer are the only blocks left, and the vanished player is not counted.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.torvaren.core.CoreApi;
import net.torvaren.core.vanish.VanishService;

import org.junit.jupiter.api.Test;

import standin.StandIn;
import standin.StandInPlayer;
import standin.StandInServer;

/** The lobby sidebar. */
class SidebarTest extends ServerTestBase {

    /**
     * Keeps only the sidebar rows: lines that start with the player's look prefix plus three
     * spaces, minus inventory lines (those holding " slot "). The prefix is then cut off, so the
     * list can be compared row by row with the expected sidebar.
     */
    private List<String> sidebar(StandInPlayer player) {
        String prefix = "[" + player.getName() + "] look:   ";
        return run(player.getName() + " look").stream().filter(line -> line.startsWith(prefix))
                .filter(line -> !line.contains(" slot "))
                .map(line -> line.substring(prefix.length())).toList();
    }

    @Test
    void sidebar() throws Exception {
        // The profile file is named by the UUID the server derives from the name, so it belongs to
        // Alex when he joins. Level 3 with 500 xp is expected to show as 4 of 8 bars filled and
        // 500/1000.
        seed("plugins/TorvarenCore/profiles/" + StandInServer.uuidOf("Alex") + ".yml",
                "level: 3\nxp: 500\nbalances:\n  coins: 1250\n  gems: 7\n");
        start();
        StandInPlayer alex = join("Alex");
        join("Bob");
        run("perm Alex torvaren.rank.vip");
        // The ticks give the sidebar time to show the rank granted on the line above, which is
        // expected to read VIP.
        server.tick(10);
        assertEquals(List.of("", "Rank", "VIP", "", "Coins: 1250", "Gems: 7", "", "Level 3", "▮▮▮▮▯▯▯▯ 500/1000",
                "", "Online: 2", "", "Have fun!"), sidebar(alex));

        // the title runs a shine over the brand name: collect frames until a second one shows
        Set<Component> frames = new HashSet<>();
        // HashSet.add is true only for a title not seen before, so the condition holds once a
        // second distinct title frame appears within 2500 ticks.
        assertTrue(server.tickUntil(() -> frames.add(StandIn.sidebarOf(alex.getUniqueId()).title())
                && frames.size() > 1, 2500), "the title is animated");
        assertTrue(run("Alex look").contains("[Alex] look: sidebar \"TORVAREN\""));
    }

    @Test
    void withoutLevelsAndEconomyAndWithVanishedPlayers() throws Exception {
        seed("plugins/TorvarenCore/config.yml", "systems:\n  levels: false\neconomy:\n  enabled: false\n");
        start();
        StandInPlayer alex = join("Alex");
        StandInPlayer bob = join("Bob");
        // Vanishes Bob through the core's own service, taken from its injector.
        CoreApi.get().injector().getInstance(VanishService.class).setVanished(bob, true);
        server.tick(10);
        // Two players are online, but the count shows 1 because Bob is vanished.
        assertEquals(List.of("", "Rank", "Player", "", "Online: 1", "", "Have fun!"), sidebar(alex));
    }
}
