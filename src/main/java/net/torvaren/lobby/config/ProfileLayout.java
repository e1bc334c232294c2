package net.torvaren.lobby.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/// Layout of the profile menu: the head item's lore lines, the menu size,
/// the fixed slots and the entries placed in it.
/// Entries with a negative slot are placed automatically.
// @formatter:off
public record ProfileLayout(
        List<ProfileLayout.Line> head,
        int rows,
        int headSlot,
        int entryRow,
        int actionRow,
        int backSlot,
        int closeSlot,
        List<ProfileLayout.Entry> entries,
        ProfileLayout.LanguageClick languageClick,
        List<ProfileLayout.Entry> social
) {
// @formatter:on

    /// Placement value for an automatic slot.
    public static final String AUTO = "auto";

    /// Placement value that hides an entry.
    public static final String OFF = "off";

    /// The head lines of the default layout.
    public static final List<String> DEFAULT_HEAD = List.of("currencies", "level");

    public static final Map<String, String> DEFAULT_ENTRIES = ProfileLayout.defaultEntries();

    /// The default arrangement.
    public static final ProfileLayout DEFAULT = new ProfileLayout(
            ProfileLayout.DEFAULT_HEAD.stream().map(Line::parse).toList(), 5, 13,
            2, 3, 36, 44,
            List.of(
                    new Entry(Entry.Kind.CURRENCIES, -1),
                    new Entry(Entry.Kind.LEVEL, -1),
                    new Entry(Entry.Kind.LANGUAGE, -1)),
            LanguageClick.MENU,
            List.of(new Entry(Entry.Kind.FRIENDS, -1), new Entry(Entry.Kind.PARTY, -1),
                    new Entry(Entry.Kind.CLAN, -1)));

    public ProfileLayout {
        head = List.copyOf(head);
        entries = List.copyOf(entries);
        social = List.copyOf(social);
        Objects.requireNonNull(languageClick, "languageClick");
    }

    /// The layout entries followed by the social entries.
    public List<Entry> allEntries() {
        List<Entry> all = new ArrayList<>(this.entries);
        all.addAll(this.social);
        return List.copyOf(all);
    }

    /// The menu size in slots.
    public int size() {
        // Each chest row holds 9 slots, so the default 5 rows give 45 slots, and slots 36 and 44
        // sit in its last row.
        return this.rows * 9;
    }

    /// Whether the values match the classic three-row layout.
    public static boolean classicDefaults(final int rows,
            final int headSlot, final int entryRow, final int backSlot, final int closeSlot) {
        // These values describe the 3-row menu of 27 slots: head in the top middle, back and close
        // in the bottom corners.
        return rows == 3 && headSlot == 4 && entryRow == 1 && backSlot == 18 && closeSlot == 26;
    }

    /// Whether the kind is an action entry: the language switch or a social entry.
    public static boolean actionEntry(final Entry.Kind kind) {
        return kind == Entry.Kind.LANGUAGE || kind.social();
    }

    /// What a click on the language entry does, `auto` and `list` are read as [#MENU].
    public enum LanguageClick {
        TOGGLE,
        MENU;

        public static Optional<LanguageClick> parse(final String value) {
            if (value == null) {
                return Optional.empty();
            }
            return switch (value.strip().toLowerCase(Locale.ROOT)) {
                case "toggle" -> Optional.of(LanguageClick.TOGGLE);
                // auto and list are accepted as aliases so older values still resolve to the menu.
                case "auto", "menu", "list" -> Optional.of(LanguageClick.MENU);
                default -> Optional.empty();
            };
        }
    }

    /// One head lore line: its kind and an optional argument.
    public record Line(Line.Kind kind, String argument) {

        /// The kinds of head lines.
        public enum Kind {
            /// Every currency.
            CURRENCIES,
            /// One currency, `currency: coins`.
            CURRENCY,
            /// The level.
            LEVEL,
            /// The rank.
            RANK,
            /// A blank line.
            EMPTY,
            /// Literal text, `text: <text>`.
            TEXT,
            /// A single attribute value, `attribute: <id>`.
            ATTRIBUTE,
            /// All attributes.
            ATTRIBUTES,
            /// The clan with its tag and the player's role.
            CLAN
        }

        public Line {
            Objects.requireNonNull(kind, "kind");
            argument = argument == null ? "" : argument;
        }

        /// Parses one layout line, blank lines become [Kind#EMPTY] separators.
        /// Keys and `currency`/`attribute` arguments are matched case-insensitively.
        public static Line parse(final String raw) {
            // A null or blank raw line is a separator, not an error.
            if (raw == null || raw.isBlank()) {
                return new Line(Kind.EMPTY, "");
            }
            String trimmed = raw.strip();
            // Only the first colon splits, so text lines may contain further colons, as in "text:
            // a: b".
            int colon = trimmed.indexOf(':');
            String name = (colon < 0 ? trimmed : trimmed.substring(0, colon)).strip()
                    .toLowerCase(Locale.ROOT);
            String argument = colon < 0 ? "" : trimmed.substring(colon + 1).strip();
            Kind kind = switch (name) {
                case "currencies" -> Kind.CURRENCIES;
                case "currency" -> Kind.CURRENCY;
                case "level" -> Kind.LEVEL;
                case "rank" -> Kind.RANK;
                case "empty", "blank" -> Kind.EMPTY;
                case "text" -> Kind.TEXT;
                case "attribute" -> Kind.ATTRIBUTE;
                case "attributes" -> Kind.ATTRIBUTES;
                case "clan" -> Kind.CLAN;
                default -> throw new IllegalArgumentException(
                        "unknown profile line '" + trimmed + "'");
            };
            // These kinds are meaningless without an argument, so an empty value fails here
            // instead of rendering nothing.
            if ((kind == Kind.CURRENCY || kind == Kind.TEXT || kind == Kind.ATTRIBUTE) && argument.isEmpty()) {
                throw new IllegalArgumentException("profile line '" + name + "' needs a value after the colon");
            }
            // Text keeps its case; currency and attribute ids are lowered to match lookups
            // case-insensitively.
            boolean lowered = kind == Kind.CURRENCY || kind == Kind.ATTRIBUTE;
            return new Line(kind, lowered ? argument.toLowerCase(Locale.ROOT) : argument);
        }

    }

    /// An entry of the menu, a negative slot means automatic placement.
    public record Entry(Entry.Kind kind, int slot) {
        /// The kinds of entries the menu can show.
        public enum Kind {
            CURRENCIES,
            LEVEL,
            RANK,
            LANGUAGE,
            FRIENDS,
            PARTY,
            CLAN;

            /// Whether the kind is one of the social entries.
            public boolean social() {
                return this == Kind.FRIENDS || this == Kind.PARTY || this == Kind.CLAN;
            }

            public String id() {
                return this.name().toLowerCase(Locale.ROOT);
            }

            /// Looks up a kind by its lowercase id.
            public static Optional<Kind> byId(final String id) {
                for (Kind kind : Kind.values()) {
                    // The id is stripped and lowered once per loop pass; a null id throws.
                    if (kind.id().equals(id.strip().toLowerCase(Locale.ROOT))) {
                        return Optional.of(kind);
                    }
                }
                return Optional.empty();
            }
        }

        public boolean automatic() {
            return this.slot < 0;
        }
    }

    /// Parses a placement value: `auto` and alike to -1, `off` and alike to empty,
    /// or a slot number, which has to lie inside the menu.
    public static Optional<Integer> placement(final String value, final int menuSize) {
        // Null counts as off, so a missing placement hides the entry.
        String normalized = value == null ? ProfileLayout.OFF : value.strip().toLowerCase(Locale.ROOT);
        switch (normalized) {
            case ProfileLayout.AUTO, "true", "on", "yes" -> {
                return Optional.of(-1);
            }
            // The empty string also hides the entry, as does any of these words.
            case ProfileLayout.OFF, "false", "no", "none", "hidden", "" -> {
                return Optional.empty();
            }
            default -> {
            }
        }
        int slot;
        try {
            slot = Integer.parseInt(normalized);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("'" + value + "' is neither auto, off nor a slot number");
        }
        // Valid slots run from 0 to menuSize minus 1, so 45 is rejected in a 45-slot menu.
        if (slot < 0 || slot >= menuSize) {
            throw new IllegalArgumentException("slot " + slot + " is outside of the profile menu");
        }
        return Optional.of(slot);
    }

    /// The attribute ids placed by explicit `attribute: <id>` lines.
    public static Set<String> placedAttributes(final List<Line> head) {
        Set<String> placed = new LinkedHashSet<>();
        head.stream()
                .filter(line -> line.kind() == Line.Kind.ATTRIBUTE)
                .forEach(line -> placed.add(line.argument()));
        // Duplicate attribute lines collapse into one id; the returned set is immutable.
        return Set.copyOf(placed);
    }

    /// Whether any head line prints the complete attribute summary on its own.
    public static boolean listsAttributes(final List<Line> head) {
        return head.stream().anyMatch(line -> line.kind() == Line.Kind.ATTRIBUTES);
    }

    /// Parses the raw head column to lines, an invalid line is a warning, the rest of the column still counts.
    public static List<Line> parseHead(final List<String> raws, final List<String> warnings) {
        // warnings is appended to, so the caller must pass a mutable list.
        List<Line> lines = new ArrayList<>();
        for (String raw : raws) {
            try {
                lines.add(Line.parse(raw));
            } catch (IllegalArgumentException e) {
                warnings.add("profile.head: " + e.getMessage());
            }
        }
        return lines;
    }

    /// The default placement value per entry key.
    private static Map<String, String> defaultEntries() {
        // LinkedHashMap keeps the key order of the default menu; rank is the only entry hidden by
        // default.
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put("currencies", ProfileLayout.AUTO);
        entries.put("level", ProfileLayout.AUTO);
        entries.put("rank", ProfileLayout.OFF);
        entries.put("language", ProfileLayout.AUTO);
        entries.put("friends", ProfileLayout.AUTO);
        entries.put("party", ProfileLayout.AUTO);
        entries.put("clan", ProfileLayout.AUTO);
        return Collections.unmodifiableMap(entries);
    }

}
