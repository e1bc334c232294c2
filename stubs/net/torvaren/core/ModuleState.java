/*
 * Stand-in for TorvarenCore (small working replacement): which modules are switched on.
 */
package net.torvaren.core;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import net.torvaren.shared.config.CoreConfig;

/** Reads {@code modules.<name>} of the core config; a module not listed there is off. */
@Singleton
public final class ModuleState {
    private final CoreConfig config;

    @Inject
    public ModuleState(CoreConfig config) {
        this.config = config;
    }

    public boolean enabled(String module) {
        return config.node("modules", module).getBoolean(false);
    }
}
