// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit.util;

/** A mutable 3D vector (velocities, directions). */
public class Vector implements Cloneable {

    private double x;
    private double y;
    private double z;

    public Vector() {
        this(0, 0, 0);
    }

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vector setX(double x) {
        this.x = x;
        return this;
    }

    public Vector setY(double y) {
        this.y = y;
        return this;
    }

    public Vector setZ(double z) {
        this.z = z;
        return this;
    }

    public Vector add(Vector other) {
        x += other.x;
        y += other.y;
        z += other.z;
        return this;
    }

    public Vector multiply(double factor) {
        x *= factor;
        y *= factor;
        z *= factor;
        return this;
    }

    public double length() {
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * At zero length this returns the vector unchanged; Bukkit divides by zero, giving NaN.
     */
    public Vector normalize() {
        double length = length();
        return length == 0 ? this : multiply(1 / length);
    }

    @Override
    public Vector clone() {
        return new Vector(x, y, z);
    }

    /**
     * Exact comparison here; Bukkit compares each axis within a small epsilon.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof Vector v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return x + "," + y + "," + z;
    }
}
