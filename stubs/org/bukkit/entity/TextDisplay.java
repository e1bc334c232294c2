// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.Color;

/** A floating text. */
public interface TextDisplay extends Display {

    Component text();

    void text(Component text);

    int getLineWidth();

    void setLineWidth(int width);

    Color getBackgroundColor();

    void setBackgroundColor(Color color);

    boolean isShadowed();

    void setShadowed(boolean shadowed);

    boolean isSeeThrough();

    void setSeeThrough(boolean seeThrough);

    boolean isDefaultBackground();

    void setDefaultBackground(boolean defaultBackground);

    TextAlignment getAlignment();

    void setAlignment(TextAlignment alignment);

    /** Text alignment. */
    enum TextAlignment {
        CENTER, LEFT, RIGHT
    }
}
