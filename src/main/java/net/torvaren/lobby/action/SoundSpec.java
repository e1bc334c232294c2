package net.torvaren.lobby.action;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A sound as a custom item names it: a key, optionally volume and pitch.
 */
public record SoundSpec(String key, float volume, float pitch) {

    /** An optional namespace followed by the sound path. */
    private static final Pattern KEY = Pattern.compile("([a-z0-9_.-]+:)?[a-z0-9_./-]+");

    private static final float MAX_PITCH = 2F;

    /** Parses {@code sound}, {@code sound volume} or {@code sound volume pitch}. */
    public static SoundSpec parse(String raw) {
        // A blank string splits into one empty part, which fails the key pattern below.
        String[] parts = raw.strip().split("\\s+");
        // Keys are lowercased before matching, so "Minecraft:Block.Foo" is accepted as its
        // lowercase form.
        String key = parts[0].toLowerCase(Locale.ROOT);
        if (!KEY.matcher(key).matches()) {
            throw new IllegalArgumentException("'" + parts[0] + "' is no valid sound key");
        }
        if (parts.length > 3) {
            throw new IllegalArgumentException(
                "a sound takes at most a key, a volume and a pitch");
        }
        // Missing volume or pitch default to 1, e.g. "ui.button.click 0.5" gives volume 0.5 and
        // pitch 1.
        float volume = parts.length > 1 ? number(parts[1], "volume") : 1F;
        float pitch = parts.length > 2 ? number(parts[2], "pitch") : 1F;
        // A volume of 0 passes although the message says positive; pitch must lie in 0 to 2
        // inclusive.
        if (volume < 0 || pitch < 0 || pitch > MAX_PITCH) {
            throw new IllegalArgumentException(
                "volume must be positive and pitch between 0 and 2");
        }
        return new SoundSpec(key, volume, pitch);
    }

    private static float number(String value, String label) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("sound " + label + " '" + value + "' is no number");
        }
    }
}
