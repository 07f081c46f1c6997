// Stand-in for Forge's event bus: calls @SubscribeEvent methods and listeners in registration order.
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class EventBus implements IEventBus {
    /** Reports a handler that threw; the host prints it. */
    public static Consumer<Throwable> errors = Throwable::printStackTrace;

    private record Listener(Class<?> type, Type generic, Consumer<Event> call) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Method m : cls.getDeclaredMethods()) {
            // Methods with the wrong static-ness or parameter count are skipped silently here;
            // Forge's register throws for them.
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != isClass
                    || m.getParameterCount() != 1) continue;
            m.setAccessible(true);
            Type param = m.getGenericParameterTypes()[0];
            Type generic = param instanceof ParameterizedType pt ? pt.getActualTypeArguments()[0] : null;
            Object receiver = isClass ? null : target;
            listeners.add(new Listener(m.getParameterTypes()[0], generic, e -> {
                try {
                    m.invoke(receiver, e);
                } catch (InvocationTargetException ex) {
                    errors.accept(ex.getCause());
                } catch (IllegalAccessException ex) {
                    errors.accept(ex);
                }
            }));
        }
    }

    /** The event type of an untyped listener is found out when a post does not fit its cast. */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(Event.class, null, e -> {
            try {
                ((Consumer<Event>) listener).accept(e);
            } catch (ClassCastException ex) {
                if (ex.getMessage() == null || !ex.getMessage().startsWith("class " + e.getClass().getName() + " ")) errors.accept(ex);
            }
        }));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, null, e -> ((Consumer<Event>) listener).accept(e)));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : new ArrayList<>(listeners)) {
            if (!l.type.isInstance(event)) continue;
            if (l.generic != null && event instanceof AttachCapabilitiesEvent<?> a && l.generic != a.getGenericType()) continue;
            // A handler's error is reported and the post moves on to the next listener; Forge
            // reports it and then rethrows.
            try {
                l.call.accept(event);
            } catch (RuntimeException ex) {
                errors.accept(ex);
            }
            // The first cancellation ends the post; in Forge, listeners that accept cancelled
            // events still receive it.
            if (event.isCanceled()) return true;
        }
        return event.isCanceled();
    }
}
