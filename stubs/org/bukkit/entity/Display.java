// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.entity;

import org.bukkit.util.Transformation;

/** A display entity. */
public interface Display extends Entity {

    Billboard getBillboard();

    void setBillboard(Billboard billboard);

    Transformation getTransformation();

    void setTransformation(Transformation transformation);

    /** How a display turns towards the viewer. */
    enum Billboard {
        FIXED, VERTICAL, HORIZONTAL, CENTER
    }
}
