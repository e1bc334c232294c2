/*
 * Stand-in for TorvarenCore (small working replacement): the core's Guice bindings.
 */
package net.torvaren.core;

import com.google.inject.AbstractModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.torvaren.api.brand.Branding;
import net.torvaren.api.economy.EconomyService;
import net.torvaren.api.event.EventBus;
import net.torvaren.api.locale.LocaleService;
import net.torvaren.api.profile.ProfileService;
import net.torvaren.core.essentials.FlightGrants;
import net.torvaren.core.moderation.ModerationChannel;
import net.torvaren.core.network.ArrivalTracker;
import net.torvaren.core.network.NetworkModule;
import net.torvaren.core.rank.RankFormatProvider;
import net.torvaren.core.scoreboard.SidebarManager;
import net.torvaren.core.vanish.VanishService;
import net.torvaren.shared.config.CoreConfig;
import net.torvaren.shared.text.TextFormatter;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

/** Binds the plug-in, a worker pool, MiniMessage and the core services, and installs the other parts. */
public final class CoreModule extends AbstractModule {
    private static final int WORKERS = 4;

    private final CorePlugin plugin;

    public CoreModule(CorePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    protected void configure() {
        bind(CorePlugin.class).toInstance(plugin);
        bind(JavaPlugin.class).toInstance(plugin);
        bind(Plugin.class).toInstance(plugin);
        bind(ExecutorService.class).toInstance(Executors.newFixedThreadPool(WORKERS, workers()));
        bind(MiniMessage.class).toInstance(MiniMessage.miniMessage());

        bind(CoreConfig.class);
        bind(ModuleState.class);
        bind(TextFormatter.class);
        bind(LocaleService.class);
        // Profiles must listen for joins from the start.
        bind(ProfileService.class).asEagerSingleton();
        bind(EconomyService.class);
        bind(Branding.class);
        bind(RankFormatProvider.class);
        bind(EventBus.class);
        bind(SidebarManager.class);
        bind(ArrivalTracker.class);
        bind(VanishService.class);
        bind(FlightGrants.class);
        bind(ModerationChannel.class);

        install(new NetworkModule());
        install(new ModulesModule());
    }

    /** Daemon threads, so a pool that was never shut down does not keep the server process alive. */
    private static ThreadFactory workers() {
        AtomicInteger count = new AtomicInteger();
        return task -> {
            Thread thread = new Thread(task, "core-worker-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
