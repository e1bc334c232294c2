/*
 * Stand-in for TorvarenCore (small working replacement): the static entry to the core's injector.
 */
package net.torvaren.core;

import com.google.inject.Injector;

/** Holds the running core's injector while the core plug-in is enabled. */
public final class CoreApi {
    private static volatile CoreApi instance;

    private final Injector injector;

    private CoreApi(Injector injector) {
        this.injector = injector;
    }

    /** The running core; throws while the core plug-in is not enabled. */
    public static CoreApi get() {
        CoreApi current = instance;
        if (current == null) throw new IllegalStateException("The core plug-in is not enabled");
        return current;
    }

    static void set(Injector injector) {
        instance = injector == null ? null : new CoreApi(injector);
    }

    public Injector injector() {
        return injector;
    }
}
