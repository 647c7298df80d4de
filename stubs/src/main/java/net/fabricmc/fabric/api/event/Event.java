// Stand-in for Fabric API (stubs/): listeners of one event, called by the host.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();

    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public Event() { ALL.add(this); }

    public void register(T listener) { listeners.add(listener); }

    public List<T> listeners() { return listeners; }

    /** Drops every listener of every event, as a new game process starts without any. */
    public static void clearAll() {
        for (Event<?> e : ALL) e.listeners.clear();
    }
}
