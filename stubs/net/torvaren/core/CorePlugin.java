/*
 * Stand-in for TorvarenCore (small working replacement): the core plug-in.
 */
package net.torvaren.core;

import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import net.torvaren.shared.config.CoreConfig;

import org.bukkit.plugin.java.JavaPlugin;

/** Builds the core's injector on enable and publishes it through {@link CoreApi}. */
public final class CorePlugin extends JavaPlugin {
    private Injector injector;

    @Override
    public void onEnable() {
        injector = Guice.createInjector(new CoreModule(this));
        CoreApi.set(injector);
        injector.getInstance(CoreConfig.class).saveDefaults();
    }

    @Override
    public void onDisable() {
        CoreApi.set(null);
        getServer().getServicesManager().unregisterAll(this);
        if (injector == null) return;
        // Pending profile saves get a moment to finish.
        ExecutorService executor = injector.getInstance(ExecutorService.class);
        executor.shutdown();
        try {
            executor.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        injector = null;
    }
}
