/*
 * Stand-in for TorvarenCore (small working replacement)
 */
package net.torvaren.core.stats;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;

import net.torvaren.api.stats.StatsApi;
import net.torvaren.core.ModuleState;
import net.torvaren.shared.stats.DocumentStatsService;

/** The stats module on this server: publishes the stats store while the module is on. */
@Singleton
public final class PaperStats {

    private final DocumentStatsService stats;
    private final boolean enabled;

    @Inject
    public PaperStats(DocumentStatsService stats, ModuleState modules) {
        this.stats = stats;
        this.enabled = modules.enabled("stats");
        StatsApi.provide(enabled ? stats : null);
    }

    public Optional<DocumentStatsService> service() {
        return enabled ? Optional.of(stats) : Optional.empty();
    }
}
