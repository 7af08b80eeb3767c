// Stand-in for Forge 1.8.9: calls the @SubscribeEvent methods of registered objects for each
// posted event of their parameter's type (or a subtype), by priority.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventBus {
    private final List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Registering the same object twice adds its handlers again, so each event reaches them twice,
     * whereas Forge ignores the second registration.
     */
    public synchronized void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe == null) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length != 1 || !Event.class.isAssignableFrom(parameters[0])) {
                throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent but does not take one Event");
            }
            listeners.add(new Listener(target, method, parameters[0], subscribe));
        }
        // A stable sort keeps registration order within one priority.
        Collections.sort(listeners, new Comparator<Listener>() {
            @Override
            public int compare(Listener a, Listener b) {
                return a.subscribe.priority().compareTo(b.subscribe.priority());
            }
        });
    }

    /** Returns true when the event was canceled. */
    public boolean post(Event event) {
        List<Listener> current;
        synchronized (this) {
            current = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : current) {
            if (!listener.type.isInstance(event) || event.isCanceled() && !listener.subscribe.receiveCanceled()) {
                continue;
            }
            try {
                listener.method.invoke(listener.target, event);
            } catch (InvocationTargetException e) {
                // Wraps every handler exception in a new RuntimeException, whereas Forge rethrows
                // an unchecked one as it is.
                throw new RuntimeException("Exception in event handler " + listener.method, e.getCause());
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> type;
        final SubscribeEvent subscribe;

        Listener(Object target, Method method, Class<?> type, SubscribeEvent subscribe) {
            this.target = target;
            this.method = method;
            this.type = type;
            this.subscribe = subscribe;
        }
    }
}
