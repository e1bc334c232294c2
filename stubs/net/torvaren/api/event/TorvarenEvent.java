/*
 * Stand-in for TorvarenCore (small working replacement): the marker of events on the event bus.
 */
package net.torvaren.api.event;

/** Marks a type as an event that goes through the {@link EventBus}. */
public interface TorvarenEvent {
}
