/*
 * Checks the language choice in the profile menu in both of its click modes: the default opens a
 * language menu, while toggle switches straight to the other language. After a pick, the reply
 * comes in the new language, the player's profile file stores the locale together with an override
 * flag, the hotbar is rebuilt in that language, and the pick still applies after leaving and
 * joining again. The slot and hotbar helpers read single lines of the look output by their exact
 * prefix.
 */
package net.torvaren.lobby;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import standin.StandInPlayer;

/** The language menu and the toggle save the pick, refresh the items and answer in the new language. */
class LanguageTest extends ServerTestBase {

    /**
     * Core stores each player's profile as a YAML file named by the player's UUID.
     */
    private Path profileOf(StandInPlayer player) {
        return dir.resolve("plugins/TorvarenCore/profiles/" + player.getUniqueId() + ".yml");
    }

    private String slot(StandInPlayer player, int slot) {
        // The prefix has to match the look line exactly, spaces included; a missing menu slot
        // yields "-", while a missing hotbar slot yields "?".
        String prefix = "[" + player.getName() + "] look:   slot " + slot + ": ";
        return run(player.getName() + " look").stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).findFirst().orElse("-");
    }

    private String hotbar(StandInPlayer player, int slot) {
        String prefix = "[" + player.getName() + "] look: hotbar " + slot + ": ";
        return run(player.getName() + " look").stream().filter(line -> line.startsWith(prefix))
                .map(line -> line.substring(prefix.length())).findFirst().orElse("?");
    }

    @Test
    void languageMenu() throws Exception {
        start();
        StandInPlayer alex = join("Alex");
        // Slot 4 opens the profile menu, whose slot 28 is the language button.
        run("Alex hold 4");
        run("Alex use");
        assertEquals("BOOK \"Language\" | Current: English | Click to choose a language", slot(alex, 28));
        List<String> got = said(alex, "Alex click 28");
        assertTrue(got.contains("menu: Language"), got.toString());
        assertEquals("BOOK \"English\" | Selected", slot(alex, 12));
        assertEquals("BOOK \"Deutsch\" | Click to select", slot(alex, 14));

        // the current language is no button
        int clicked = alex.received().size();
        run("Alex click 12");
        server.tick(20);
        // Clicking the language already selected only cancels the click; no other line arrives
        // within twenty ticks.
        assertEquals(List.of("click cancelled"), alex.received().subList(clicked, alex.received().size()));

        int before = alex.received().size();
        run("Alex click 14");
        // After a pick the profile menu reopens under its German title, which marks the switch as
        // done.
        assertTrue(server.tickUntil(() -> alex.received().contains("menu: Profil"), 100));
        got = alex.received().subList(before, alex.received().size());
        assertTrue(got.contains("chat: Deine Sprache ist jetzt Deutsch."), got.toString());
        String saved = Files.readString(profileOf(alex));
        // The override flag is saved as the quoted string 'true', next to locale: de.
        assertTrue(saved.contains("locale: de") && saved.contains("locale-override: 'true'"), saved);
        assertTrue(hotbar(alex, 8).startsWith("LIME_DYE \"Spieler: sichtbar\""), hotbar(alex, 8));
        assertTrue(slot(alex, 28).contains("Deutsch"));

        // the pick outlives the session: an English client gets German items again
        run("quit Alex");
        StandInPlayer again = join("Alex");
        // The rejoined player joins with the same default client language as before, yet the
        // hotbar comes back in German, so the saved override wins.
        assertTrue(hotbar(again, 0).startsWith("COMPASS \"Navigator\" | Rechtsklick"), hotbar(again, 0));
    }

    @Test
    void toggleSwitchesStraightToTheOtherLanguage() throws Exception {
        // language-click: toggle makes slot 28 switch languages directly instead of opening the
        // menu.
        seed("plugins/TorvarenLobby/config.yml", "profile:\n  menu:\n    language-click: toggle\n");
        start();
        StandInPlayer alex = join("Alex");
        run("Alex hold 4");
        run("Alex use");
        assertTrue(slot(alex, 28).endsWith("Click to switch to Deutsch"), slot(alex, 28));
        run("Alex click 28");
        assertTrue(server.tickUntil(() -> alex.received().contains("menu: Profil"), 100));
        assertTrue(alex.received().contains("chat: Deine Sprache ist jetzt Deutsch."));
        assertTrue(slot(alex, 28).endsWith("Klicke, um zu English zu wechseln"), slot(alex, 28));

        run("Alex click 28");
        assertTrue(server.tickUntil(() -> alex.received().contains("chat: Your language is now English."), 100));
        // Switching back writes locale: en to the profile file.
        assertTrue(Files.readString(profileOf(alex)).contains("locale: en"));
        assertTrue(hotbar(alex, 8).startsWith("LIME_DYE \"Players: visible\""));
    }
}
