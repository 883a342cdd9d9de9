// Stand-in event bus: hands each posted event to the listeners of its type, skipping them once it is cancelled.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;

public final class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Object> consumer) {}
    private final List<Listener> listeners = new ArrayList<>();

    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) { listeners.add(new Listener(type, (Consumer<Object>) (Consumer<?>) listener)); }

    @Override public <T extends Event> T post(T event) {
        for (Listener listener : List.copyOf(listeners)) {
            // Stops at the first cancellation, unlike NeoForge, where listeners registered to
            // receive cancelled events still run.
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (listener.type.isInstance(event)) listener.consumer.accept(event);
        }
        return event;
    }
}
