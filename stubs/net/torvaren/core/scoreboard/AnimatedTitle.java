/*
 * Stand-in for TorvarenCore (small working replacement): the animated sidebar title.
 */
package net.torvaren.core.scoreboard;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.torvaren.api.brand.Branding;

/** A cycle of title frames: the brand name in bold with a shine that runs over it, then a pause. */
public final class AnimatedTitle {
    /** Frames of the plain name after every sweep. */
    private static final int PAUSE = 6;

    private final List<Component> frames;

    private AnimatedTitle(List<Component> frames) {
        this.frames = List.copyOf(frames);
    }

    public static AnimatedTitle brand(MiniMessage miniMessage, Branding branding) {
        String name = branding.name();
        String base = "<bold><color:" + branding.primaryColor() + ">";
        List<Component> frames = new ArrayList<>();
        String shineColor = "<color:" + branding.highlightColor() + ">";
        for (int shine = 0; shine < name.length(); shine++) {
            String before = miniMessage.escapeTags(name.substring(0, shine));
            String lit = miniMessage.escapeTags(name.substring(shine, shine + 1));
            String after = miniMessage.escapeTags(name.substring(shine + 1));
            frames.add(miniMessage.deserialize(base + before + shineColor + lit + "</color>" + after));
        }
        Component plain = miniMessage.deserialize(base + miniMessage.escapeTags(name));
        for (int i = 0; i < PAUSE; i++) frames.add(plain);
        return new AnimatedTitle(frames);
    }

    /** Frame {@code index} of the cycle; any int is fine, the cycle repeats. */
    public Component frame(int index) {
        return frames.get(Math.floorMod(index, frames.size()));
    }
}
