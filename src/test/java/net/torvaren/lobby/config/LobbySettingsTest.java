/*
 * Exercises LobbySettings.load against YAML written into a temporary directory. A missing file is
 * created with every default and its explanatory comments, bad values fall back to a default and
 * add a warning text, and an old profile menu is upgraded only while it still holds the classic
 * values. Each test writes config.yml, loads it and checks the parsed settings, the collected
 * warnings and, where it matters, the text left on disk.
 */
package net.torvaren.lobby.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.torvaren.lobby.action.ItemAction;
import net.torvaren.lobby.action.ItemClick;
import net.torvaren.lobby.config.ProfileLayout.Entry;
import net.torvaren.lobby.config.ProfileLayout.Entry.Kind;
import net.torvaren.shared.status.LobbySelector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LobbySettingsTest {

    @TempDir
    Path dir;

    /**
     * Overwrites the same config.yml on each call, so one test can load several variants one after
     * another in the same directory.
     */
    private LobbySettings load(String yaml) throws Exception {
        Path file = dir.resolve("config.yml");
        Files.writeString(file, yaml);
        return LobbySettings.load(file);
    }

    /**
     * Flattens the menu geometry into one list in a fixed order: rows, head slot, entry row,
     * action row, back slot, close slot.
     */
    private static List<Integer> menu(ProfileLayout p) {
        return List.of(p.rows(), p.headSlot(), p.entryRow(), p.actionRow(), p.backSlot(), p.closeSlot());
    }

    @Test
    void freshFileGetsEveryDefaultWithCommentsAndIsNotRewrittenLater() throws Exception {
        // The sub directory does not exist yet, so the later read of the file shows that load
        // creates the parent directories before writing the defaults.
        Path file = dir.resolve("sub/config.yml");
        LobbySettings settings = LobbySettings.load(file, " ");

        assertEquals(List.of(), settings.warnings());
        assertEquals(List.of("world"), settings.worlds());
        assertEquals(3, settings.item(LobbySettings.COSMETICS_ITEM).slot());
        assertEquals("CHEST", settings.item(LobbySettings.COSMETICS_ITEM).material());
        assertEquals(List.of("main", "premium"), settings.lobbies().stream().map(WorldLobby::id).toList());
        assertTrue(settings.lobby("MAIN").orElseThrow().enabled());
        WorldLobby premium = settings.lobby("premium").orElseThrow();
        assertFalse(premium.enabled());
        assertEquals(LobbySettings.PREMIUM_PERMISSION, premium.permission());
        CustomItem example = settings.customItems().getFirst();
        assertEquals("example", example.id());
        assertFalse(example.enabled());
        // A fresh file gives a 5-row menu with the head at 13, entries on row 2, actions on row 3,
        // back at 36 and close at 44.
        assertEquals(List.of(5, 13, 2, 3, 36, 44), menu(settings.profile()));
        assertEquals(ProfileLayout.DEFAULT.allEntries(), settings.profile().allEntries());
        // A feature name absent from the file counts as enabled.
        assertTrue(settings.enabled("no-such-feature"));

        String text = Files.readString(file);
        assertTrue(text.startsWith("# TORVAREN Lobby settings."), text);
        assertTrue(text.contains("# Row of currencies, level and rank (0 is the top row)."), text);
        assertTrue(text.contains("clan: auto"), text);

        // A complete file is not saved again: a value the user quoted keeps its quotes.
        Files.writeString(file, text.replace("distribution: least-players", "distribution: 'fill-first'"));
        LobbySettings second = LobbySettings.load(file);
        assertEquals(LobbySelector.Strategy.FILL_FIRST, second.distribution());
        assertTrue(Files.readString(file).contains("distribution: 'fill-first'"));
    }

    @Test
    void badValuesFallBackWithAWarning() throws Exception {
        // Each section holds one broken value, so every fallback and its warning can be checked
        // with a single load.
        LobbySettings settings = load("""
                lobbies:
                  distribution: sideways
                items:
                  profile:
                    slot: 9
                custom-items:
                  noslot:
                    material: STONE
                  shop:
                    slot: 0
                    actions:
                      right-click:
                      - player: shop
                      - 'teleport: nowhere'
                      - 'message: hi'
                      middle-click: 'player: x'
                profile:
                  menu:
                    rows: 2
                    entry-row: 7
                """);
        List<String> warnings = settings.warnings();
        // Each warning names the YAML path, the bad value and what is used instead; the
        // middle-click warning is matched only by its prefix below.
        for (String expected : List.of(
                "lobbies.distribution: unknown strategy 'sideways', using least-players",
                "items.profile.slot: 9 is no hotbar slot (0-8), using 4",
                "custom-items.noslot.slot: needs a hotbar slot from 0 to 8, the item is skipped",
                "custom-items.shop.actions.right-click: unknown action type 'teleport'",
                "profile.menu.entry-row: 7 is outside of the menu, using 1",
                "hotbar slot 0 is used by navigator, custom-items.shop, the last one wins")) {
            assertTrue(warnings.contains(expected), expected + " in " + warnings);
        }
        assertTrue(warnings.stream().anyMatch(w -> w.startsWith("custom-items.shop.actions.middle-click: unknown click")));
        assertEquals(LobbySelector.Strategy.LEAST_PLAYERS, settings.distribution());
        assertEquals(4, settings.item(LobbySettings.PROFILE_ITEM).slot());
        assertEquals(1, settings.profile().entryRow());
        // noslot is skipped for its missing slot, so shop is the only custom item; its teleport
        // action and its unknown middle-click are dropped while the valid right-click actions keep
        // their order.
        CustomItem shop = settings.customItems().getFirst();
        assertEquals(1, settings.customItems().size());
        assertEquals(Map.of(ItemClick.RIGHT_CLICK, List.of(
                new ItemAction(ItemAction.Type.PLAYER, "shop"), new ItemAction(ItemAction.Type.MESSAGE, "hi"))),
                shop.actions());
    }

    @Test
    void classicMenuIsUpgradedButAHandEditedOneIsKept() throws Exception {
        // The %d placeholder is the close slot: 26 makes the block match the classic layout, 25
        // marks it as hand-edited.
        String classic = """
                profile:
                  menu:
                    rows: 3
                    head-slot: 4
                    entry-row: 1
                    back-slot: 18
                    close-slot: %d
                    entries:
                      level: auto
                      rank: 5
                """;
        // The classic 3-row menu is replaced by the 5-row default, and the new value is written
        // back to the file.
        LobbySettings upgraded = load(classic.formatted(26));
        assertEquals(List.of(5, 13, 2, 3, 36, 44), menu(upgraded.profile()));
        assertTrue(Files.readString(dir.resolve("config.yml")).contains("rows: 5"));
        // The existing entries map only gains the missing social kinds, as auto.
        assertEquals(List.of(new Entry(Kind.LEVEL, -1), new Entry(Kind.RANK, 5)), upgraded.profile().entries());
        assertEquals(List.of(new Entry(Kind.FRIENDS, -1), new Entry(Kind.PARTY, -1), new Entry(Kind.CLAN, -1)),
                upgraded.profile().social());

        // Changing one value is enough for every value the user wrote to be kept.
        LobbySettings edited = load(classic.formatted(25));
        assertEquals(List.of(3, 4, 1, 2, 18, 25), menu(edited.profile()));
    }

    @Test
    void aMissingActionRowIsMovedIntoRangeSilently() throws Exception {
        // With 3 rows the last row index is 2, so both an out-of-range action-row of 7 and an
        // absent one end up on row 2; only the written value earns a warning.
        String menu = "profile:\n  menu:\n    rows: 3\n    head-slot: 4\n    back-slot: 18\n    close-slot: 25\n";
        LobbySettings written = load(menu + "    action-row: 7\n");
        assertEquals(List.of("profile.menu.action-row: 7 is outside of the menu, using 2"), written.warnings());
        LobbySettings missing = load(menu);
        assertEquals(2, missing.profile().actionRow());
        assertEquals(List.of(), missing.warnings());
    }
}
