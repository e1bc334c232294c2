/*
 * Stand-in for TorvarenCore (small working replacement): comments for YAML files Configurate writes.
 */
package net.torvaren.shared.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites a YAML file with a header on top and comments above keys. Comments already in the file are
 * replaced, so applying it after every save gives the same file.
 */
public final class YamlComments {
    /** Lines that explain the text format of config texts. */
    public static final List<String> TEXT_HELP = List.of(
            "Texts use MiniMessage: <red>, <#22D3EE>, <bold>, <gradient:#22D3EE:#A855F7>text</gradient> and so on.",
            "Colour codes work too: &a, &l, &r, and hex colours as &#22D3EE.",
            "A text may also be a message key of the core's messages_<language>.yml, shown in each player's language.");

    /** A mapping key at the start of a line (after an optional list dash), plain or quoted. */
    private static final Pattern KEY = Pattern.compile(
            "^(\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^']|'')*'|[^\\s#'\"-][^#]*?)\\s*:(?:\\s+(.*))?$");

    private YamlComments() {
    }

    public static void apply(Path file, List<String> header, Map<String, List<String>> comments) throws IOException {
        List<String> out = new ArrayList<>();
        for (String line : header) out.add(line.isEmpty() ? "#" : "# " + line);
        if (!header.isEmpty()) out.add("");
        int headerSize = out.size();

        Deque<Frame> path = new ArrayDeque<>();
        int blockIndent = -1;
        char quote = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            String content = line.strip();
            int indent = line.length() - line.stripLeading().length();
            // Lines inside a multi-line scalar are copied as they are.
            if (quote != 0) {
                out.add(line);
                if (closes(content, 0, quote)) quote = 0;
                continue;
            }
            if (blockIndent >= 0) {
                if (content.isEmpty() || indent > blockIndent) {
                    out.add(line);
                    continue;
                }
                blockIndent = -1;
            }
            if (content.isEmpty() || content.startsWith("#")) continue;

            int column = indent;
            if (content.startsWith("- ") || content.equals("-")) {
                // A dash ends the deeper keys and the previous item of the same list.
                while (!path.isEmpty() && (path.peek().indent > indent
                        || path.peek().indent == indent && path.peek().item)) {
                    path.pop();
                }
                path.push(new Frame(indent, "-", true));
                content = content.substring(1).stripLeading();
                column = line.indexOf(content, indent + 1);
            }
            Matcher key = KEY.matcher(content);
            if (key.matches()) {
                while (!path.isEmpty() && path.peek().indent >= column) path.pop();
                String name = unquote(key.group(1));
                StringBuilder dotted = new StringBuilder();
                path.descendingIterator().forEachRemaining(frame -> dotted.append(frame.key).append('.'));
                dotted.append(name);
                path.push(new Frame(column, name, false));
                List<String> lines = comments.get(dotted.toString());
                if (lines != null && column == indent) {
                    if (indent == 0 && out.size() > headerSize) out.add("");
                    for (String text : lines) out.add(" ".repeat(indent) + (text.isEmpty() ? "#" : "# " + text));
                }
                String value = key.group(2) == null ? "" : key.group(2).strip();
                if (value.startsWith("|") || value.startsWith(">")) blockIndent = column;
                else quote = opens(value);
            } else {
                quote = opens(content);
            }
            out.add(line);
        }
        Files.write(file, out, StandardCharsets.UTF_8);
    }

    /** The quote a scalar value starts and leaves open on its first line, else 0. */
    private static char opens(String value) {
        if (value.isEmpty()) return 0;
        char first = value.charAt(0);
        if (first != '"' && first != '\'') return 0;
        return closes(value, 1, first) ? 0 : first;
    }

    /** Whether {@code text} from {@code start} holds the closing {@code quote}. */
    private static boolean closes(String text, int start, char quote) {
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote == '"' && c == '\\') {
                i++;
            } else if (c == quote) {
                if (quote == '\'' && i + 1 < text.length() && text.charAt(i + 1) == '\'') i++;
                else return true;
            }
        }
        return false;
    }

    private static String unquote(String key) {
        if (key.length() >= 2 && (key.startsWith("\"") || key.startsWith("'"))) {
            return key.substring(1, key.length() - 1);
        }
        return key;
    }

    private record Frame(int indent, String key, boolean item) {
    }
}
