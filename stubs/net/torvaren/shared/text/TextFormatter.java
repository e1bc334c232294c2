/*
 * Stand-in for TorvarenCore (small working replacement): hook for outside placeholder plug-ins.
 */
package net.torvaren.shared.text;

import com.google.inject.Singleton;

import java.util.UUID;

/** Expands placeholders of an outside placeholder plug-in; none is installed here. */
@Singleton
public final class TextFormatter {

    /** The text with the outside placeholders of {@code viewer} filled in: as given, since no such plug-in runs. */
    public String expandExternal(UUID viewer, String text) {
        return text;
    }
}
