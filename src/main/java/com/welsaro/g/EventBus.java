package com.welsaro.g;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The client's event bus. Subscribers register an object whose methods are annotated with
 * {@link Subscribe}.
 */
public final class EventBus {

    private final Map<Class<? extends Event>, List<Listener>> listeners = new ConcurrentHashMap<>();

    /**
     * Registers every {@link Subscribe}-annotated method on {@code object}, including
     * inherited ones. Registering the same object twice is a no-op.
     */
    public synchronized void register(Object object) {
        // Walks the superclass chain so inherited subscriber methods register too; Object itself
        // is skipped.
        for (Class<?> type = object.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                Subscribe annotation = method.getAnnotation(Subscribe.class);
                if (annotation == null) {
                    continue;
                }
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                    Welsaro.LOGGER.error("Invalid @Subscribe method {}#{} (must take exactly one Event)",
                            type.getSimpleName(), method.getName());
                    continue;
                }
                // Needed so private or package-private subscriber methods can be invoked
                // reflectively.
                method.setAccessible(true);
                Class<? extends Event> eventType = parameters[0].asSubclass(Event.class);
                // CopyOnWriteArrayList lets post iterate a snapshot while registration changes the
                // list.
                List<Listener> bucket = listeners.computeIfAbsent(eventType, key -> new CopyOnWriteArrayList<>());
                // The same method on the same object is added only once, which makes repeat
                // registration harmless.
                if (!containsListener(bucket, object, method)) {
                    bucket.add(new Listener(object, method, annotation.priority()));
                    // Sorted in one step, so a concurrent post sees the old order or the new one.
                    sort(bucket);
                }
            }
        }
    }

    /** Removes all subscriptions previously added by {@link #register} for {@code object}. */
    public void unregister(Object object) {
        for (List<Listener> bucket : listeners.values()) {
            bucket.removeIf(listener -> listener.target == object);
        }
    }

    /**
     * Dispatches {@code event} to every subscriber of its exact type in priority order and
     * returns the same event.
     */
    public <E extends Event> E post(E event) {
        // Lookup uses the exact runtime class; subscribers of a supertype of the event are not
        // called.
        List<Listener> bucket = listeners.get(event.getClass());
        if (bucket == null) {
            return event;
        }
        for (Listener listener : bucket) {
            try {
                listener.method.invoke(listener.target, event);
            } catch (Throwable reason) {
                Welsaro.LOGGER.error("Error while dispatching {} to {}",
                        event.getClass().getSimpleName(), listener.target.getClass().getSimpleName(), reason);
            }
        }
        return event;
    }

    private static boolean containsListener(List<Listener> bucket, Object target, Method method) {
        for (Listener listener : bucket) {
            // Identity comparison on the target means two equal but distinct objects both receive
            // events.
            if (listener.target == target && listener.method.equals(method)) {
                return true;
            }
        }
        return false;
    }

    /** Orders listeners by priority, highest first; stable, so equal priorities keep registration order. */
    private static void sort(List<Listener> bucket) {
        bucket.sort((a, b) -> Integer.compare(b.priority, a.priority));
    }

    private static final class Listener {
        private final Object target;
        private final Method method;
        private final int priority;

        private Listener(Object target, Method method, int priority) {
            this.target = target;
            this.method = method;
            this.priority = priority;
        }
    }
}
