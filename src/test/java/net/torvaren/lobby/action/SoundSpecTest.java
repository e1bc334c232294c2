/*
 * Checks that SoundSpec.parse reads a sound key with optional volume and pitch, lowercasing the
 * key, and rejects malformed text with IllegalArgumentException.
 */
package net.torvaren.lobby.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

class SoundSpecTest {

    /**
     * Any run of spaces separates the fields and missing ones default to 1, e.g. 'Minecraft:a/b  0
     * 2' gives key minecraft:a/b, volume 0, pitch 2.
     */
    @ParameterizedTest
    @CsvSource({"'Block.Note',block.note,1,1", "'ui.click 0.5',ui.click,0.5,1", "'Minecraft:a/b  0  2',minecraft:a/b,0,2"})
    void keyVolumeAndPitchDefaultToOne(String raw, String key, float volume, float pitch) {
        assertEquals(new SoundSpec(key, volume, pitch), SoundSpec.parse(raw));
    }

    /**
     * Pitch above 2, a negative value, a fourth field or a non-number all fail.
     */
    @ParameterizedTest
    @ValueSource(strings = {"", "bad!key", "x 1 2.01", "x -0.1", "x 1 -1", "x 1 1 1", "x loud", "x 1 high"})
    void invalidSoundsThrow(String raw) {
        assertThrows(IllegalArgumentException.class, () -> SoundSpec.parse(raw));
    }
}
