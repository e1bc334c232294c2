/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.stats;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.shared.config.CoreConfig;

/** Core config: stats.profile-entry (default true), stats.profile-limit (default 5). */
@Singleton
public final class StatsSettings {

    private final CoreConfig config;

    @Inject
    public StatsSettings(CoreConfig config) {
        this.config = config;
    }

    public boolean profileEntry() {
        return config.node("stats", "profile-entry").getBoolean(true);
    }

    public int profileLimit() {
        return config.node("stats", "profile-limit").getInt(5);
    }
}
