/*
 * Stand-in for TorvarenCore (small working replacement): a handle that undoes a registration.
 */
package net.torvaren.api.event;

/** Undoes whatever registration returned it. */
@FunctionalInterface
public interface Subscription {
    void unsubscribe();
}
