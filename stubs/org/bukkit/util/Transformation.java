// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.util;

import org.joml.AxisAngle4f;
import org.joml.Vector3f;

/** A display entity's transformation. */
public final class Transformation {

    private final Vector3f translation;
    /**
     * Bukkit keeps both rotations as Quaternionf and its getters return that; this stub keeps
     * AxisAngle4f copies.
     */
    private final AxisAngle4f leftRotation;
    private final Vector3f scale;
    private final AxisAngle4f rightRotation;

    public Transformation(Vector3f translation, AxisAngle4f leftRotation, Vector3f scale, AxisAngle4f rightRotation) {
        this.translation = new Vector3f(translation);
        this.leftRotation = new AxisAngle4f(leftRotation);
        this.scale = new Vector3f(scale);
        this.rightRotation = new AxisAngle4f(rightRotation);
    }

    public Vector3f getTranslation() {
        return translation;
    }

    public AxisAngle4f getLeftRotation() {
        return leftRotation;
    }

    public Vector3f getScale() {
        return scale;
    }

    public AxisAngle4f getRightRotation() {
        return rightRotation;
    }

    @Override
    public String toString() {
        return "Transformation{translation=" + translation + ", scale=" + scale + "}";
    }
}
