/*
 * Stand-in for TorvarenCore (small working replacement): the network's brand name and colours.
 */
package net.torvaren.api.brand;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.shared.config.CoreConfig;

/** The {@code brand} section of the core config. */
@Singleton
public final class Branding {
    private final String name;
    private final String primaryColor;
    private final String highlightColor;

    @Inject
    public Branding(CoreConfig config) {
        this.name = config.node("brand", "name").getString("TORVAREN");
        this.primaryColor = config.node("brand", "primary-color").getString("#22D3EE");
        this.highlightColor = config.node("brand", "highlight-color").getString("#FFFFFF");
    }

    /** The network name shown in titles. */
    public String name() {
        return name;
    }

    /** The main colour as a MiniMessage colour ({@code #RRGGBB} or a colour name). */
    public String primaryColor() {
        return primaryColor;
    }

    /** The colour of the shine that runs over the animated brand title. */
    public String highlightColor() {
        return highlightColor;
    }
}
