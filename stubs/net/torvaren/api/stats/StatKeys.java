/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.api.stats;

import java.util.Locale;
import java.util.regex.Pattern;

/** Stat keys: lower case letters, digits, '_', '-', '.' and ':' (e.g. "wins", "bedwars.beds"). */
public final class StatKeys {

    private static final Pattern KEY = Pattern.compile("[a-z0-9][a-z0-9_.:-]{0,63}");

    private StatKeys() {
    }

    public static boolean valid(String key) {
        return key != null && KEY.matcher(key(key)).matches();
    }

    /** The key form: trimmed and lower case. */
    public static String key(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }
}
