/*
 * Tests check the profile menu opened from the head in hotbar slot 4: the head's lines built from
 * the profile config, cards for currencies, level, rank, language, friends, party, clan,
 * statistics, rewards and cosmetics, the daily-reward claim that changes the saved profile, and
 * the cards left out when core systems or modules are switched off. seedAlex writes Alex's profile
 * and clan before start(), and open() reopens the menu past the hotbar debounce before each click.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInServer;

/** The profile menu and its stats and daily-reward rows. */
class ProfileMenuTest extends ServerTestBase {

    private void seedAlex() throws Exception {
        // The profile file is named by StandInServer.uuidOf, so it matches the UUID the joined
        // Alex gets and is loaded as his.
        seed("plugins/TorvarenCore/profiles/" + StandInServer.uuidOf("Alex") + ".yml",
                "level: 7\nxp: 250\nbalances: {coins: 1500, gems: 20}\n");
        seed("plugins/TorvarenCore/social.yml", "clans:\n  - {name: Skyforge, tag: SKY, members: {Alex: leader}}\n");
    }

    @Test
    void profileMenu() throws Exception {
        seedAlex();
        // The head list sets the order of the head item's lines: both currencies, level, rank,
        // clan, then the text with %player% replaced by the name.
        seed("plugins/TorvarenLobby/config.yml", """
                profile:
                  head: [currencies, level, rank, clan, "text: <gray>Hi %player%"]
                  menu: {entries: {currencies: auto, level: auto, rank: auto, language: auto}}
                """);
        start();
        join("Alex");
        // The torvaren.rank.vip permission is what shows up as "Rank: VIP".
        run("perm Alex torvaren.rank.vip");
        open();
        // The XP bar has 10 cells; 250 of 2000 XP fills one of them (12.5%).
        expect("Alex look", "slot 13: PLAYER_HEAD \"Alex\" (head of Alex) | Coins: 1500 | Gems: 20 | Level: 7 | Rank: VIP"
                        + " | Clan: [SKY] Skyforge (Leader) | Hi Alex",
                "slot 19: GOLD_INGOT \"Coins\" | Balance: 1500", "slot 21: EMERALD \"Gems\" | Balance: 20",
                "slot 23: EXPERIENCE_BOTTLE \"Level 7\" | ▮▯▯▯▯▯▯▯▯▯ 250/2000 XP",
                "slot 25: NAME_TAG \"Rank\" | Your rank: VIP",
                "slot 28: BOOK \"Language\" | Current: English | Click to choose a language",
                "slot 29: TOTEM_OF_UNDYING \"Friends\"", "slot 30: CAKE \"Party\"",
                "slot 31: WHITE_BANNER \"Clan\" | [SKY] Skyforge (Leader) | Click to open",
                "slot 32: BOOK \"Statistics\"", "slot 33: CHEST \"Daily Reward\"", "slot 34: CHEST \"Cosmetics\"",
                "slot 36: ARROW \"Back\"", "slot 44: BARRIER \"Close\"");
        expect("Alex click 28", "[Alex] menu: Language");
        open();
        expect("Alex click 29", "[Alex] menu: Friends (0/0)");
        open();
        expect("Alex click 36", "[Alex] menu: Navigator");
        open();
        run("Alex click 44");
        // Close shuts the menu; the ticks let the close take effect before look reports no menu.
        server.tick(3);
        expect("Alex look", "look: menu: none");
    }

    @Test
    void profileRows() throws Exception {
        seedAlex();
        start();
        join("Alex");
        open();
        // Without a profile section the default layout applies, with Coins at slot 20; a fresh
        // profile starts at day 1 of 7 with 100 coins.
        expect("Alex look", "slot 33: CHEST \"Daily Reward\" | Your reward is ready! | Streak: 0 (best 0) |  | Next: day 1 of 7"
                + " | + 100 Coins |  | Click to claim");
        // Claiming adds 100 to the 1500 coins, and the menu reopens.
        expect("Alex click 33", "[Alex] chat: Daily reward claimed: day 1, streak 1.", "[Alex] chat: + 100 Coins",
                "[Alex] menu: Profile");
        // The card reads 1600 and turns into an ENDER_CHEST; the profile file on disk must also
        // hold the new balance.
        expect("Alex look", "slot 20: GOLD_INGOT \"Coins\" | Balance: 1600", "slot 33: ENDER_CHEST \"Daily Reward\"");
        assertTrue(Files.readString(dir.resolve("plugins/TorvarenCore/profiles/" + StandInServer.uuidOf("Alex") + ".yml"))
                .contains("coins: 1600"));
        // A second claim the same day is refused.
        expect("Alex click 33", "[Alex] chat: You already claimed today's reward.");
        open();
        // Statistics runs /stats and closes the menu.
        expect("Alex click 32", "[Alex] performs: /stats");
        server.tick(2);
        expect("Alex look", "look: menu: none");
    }

    /** Levels, stats and rewards switched off leave their cards out, no navigator means no Back, no profile no menu. */
    @Test
    void profileFollowsTheSwitches() throws Exception {
        seedAlex();
        // Bea's profile file does not parse as YAML; her head must answer with the still-loading
        // message and open no menu.
        seed("plugins/TorvarenCore/profiles/" + StandInServer.uuidOf("Bea") + ".yml", "level: [\n");
        seed("plugins/TorvarenCore/config.yml", """
                systems: {levels: false}
                modules: {stats: false, daily-rewards: false}
                """);
        // With the navigator off the profile has no Back arrow.
        seed("plugins/TorvarenLobby/config.yml", "features: {navigator: false}\n");
        start();
        join("Alex");
        open();
        // With levels off the currency cards sit at 21 and 23, and the head shows only the
        // currencies.
        List<String> menu = expect("Alex look", "slot 13: PLAYER_HEAD \"Alex\" (head of Alex) | Coins: 1500 | Gems: 20",
                "slot 21: GOLD_INGOT \"Coins\"", "slot 23: EMERALD \"Gems\"", "slot 44: BARRIER \"Close\"");
        for (String gone : new String[] {"Level", "Statistics", "Daily Reward", "ARROW"})
            assertFalse(menu.stream().anyMatch(line -> line.contains("slot") && line.contains(gone)), gone);
        join("Bea");
        run("Bea hold 4");
        expect("Bea use", "[Bea] chat: Your profile is still loading, please try again in a moment.");
        assertFalse(server.player("Bea").received().stream().anyMatch(line -> line.startsWith("menu:")));
    }

    /** Opens the profile with the head in slot 4, past HotbarListener's 200 ms debounce. */
    private void open() throws InterruptedException {
        // The sleep clears the 200 ms debounce; slot 4 holds the head that opens the profile.
        Thread.sleep(250);
        run("Alex hold 4");
        expect("Alex use", "[Alex] menu: Profile");
    }
}
