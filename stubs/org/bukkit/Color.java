// Stand-in for the Paper/Bukkit API (host server)
package org.bukkit;

/** An ARGB colour. */
public final class Color {

    private final int argb;

    private Color(int argb) {
        this.argb = argb;
    }

    public static Color fromARGB(int argb) {
        return new Color(argb);
    }

    public static Color fromRGB(int rgb) {
        // Bits above the low 24 are dropped here, while Bukkit throws for them.
        return new Color(0xFF000000 | (rgb & 0xFFFFFF));
    }

    public int asARGB() {
        return argb;
    }

    public int getAlpha() {
        return (argb >>> 24) & 0xFF;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Color color && color.argb == argb;
    }

    @Override
    public int hashCode() {
        return argb;
    }

    @Override
    public String toString() {
        return String.format("#%08X", argb);
    }
}
