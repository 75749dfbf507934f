/*
 * Stand-in for the maker's event bus library (com.azoft.events), which no registry serves.
 * Written from the app's calls: ids or string keys are posted to registered objects and live
 * screens; @AsyncMethod handlers run on a background thread, @UiMethod handlers on the main thread,
 * and their status (STARTED, RESULT, ERROR, FINISHED) reaches @Callback methods on the main thread.
 */
package com.azoft.events;

import android.os.Handler;
import android.os.Looper;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Events {

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface AsyncMethod {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface UiMethod {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Callback {
        int value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Receiver {
        int value() default 0;

        String[] keys() default {};
    }

    private static final List<Object> TARGETS = new CopyOnWriteArrayList<>();
    private static final List<Event> RUNNING = new CopyOnWriteArrayList<>();
    private static final Map<Class<?>, Method[]> METHODS = new HashMap<>();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(final Runnable runnable) {
            final Thread thread = new Thread(runnable, "events-async");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static Handler sMainHandler;

    private Events() {
    }

    public static Event create(final int id) {
        return new Event(id, null);
    }

    public static Event create(final String key) {
        return new Event(0, key);
    }

    public static void postSingleEvent(final int id) {
        create(id).single().post();
    }

    public static void register(final Object target) {
        if (!TARGETS.contains(target)) {
            TARGETS.add(target);
        }
    }

    public static void unregister(final Object target) {
        TARGETS.remove(target);
    }

    static Event dispatch(final Event event, final Object target) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                deliverReceivers(event, target);
            }
        });

        Object handler = null;
        Method method = null;
        final List<Object> candidates = new ArrayList<>();
        if (target != null) {
            candidates.add(Screens.resolve(target));
        }
        candidates.addAll(TARGETS);
        for (final Object candidate : candidates) {
            if (candidate != null && event.getId() != 0) {
                method = find(candidate, AsyncMethod.class, event);
                if (method == null) {
                    method = find(candidate, UiMethod.class, event);
                }
                if (method != null) {
                    handler = candidate;
                    break;
                }
            }
        }
        if (method == null) {
            return event;
        }
        if (event.isSingle()) {
            for (final Event running : RUNNING) {
                if (running.getId() == event.getId()) {
                    return running;
                }
            }
        }
        RUNNING.add(event);
        event.setTarget(target);
        sendStatus(event, EventCallback.Status.STARTED, null, null);
        final Object finalHandler = handler;
        final Method finalMethod = method;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    final Object result = invoke(finalHandler, finalMethod, event);
                    sendStatus(event, EventCallback.Status.RESULT, result, null);
                } catch (Throwable error) {
                    sendStatus(event, EventCallback.Status.ERROR, null, error);
                }
                RUNNING.remove(event);
                sendStatus(event, EventCallback.Status.FINISHED, null, null);
            }
        };
        if (method.isAnnotationPresent(AsyncMethod.class)) {
            BACKGROUND.execute(task);
        } else {
            runOnMain(task);
        }
        return event;
    }

    static void cancel(final Event event) {
        RUNNING.remove(event);
    }

    static void sendStatus(final Event event, final EventCallback.Status status, final Object result,
                           final Throwable error) {
        final EventCallback callback = new EventCallback(event, status, result, error);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (event.isCancelled()) {
                    return;
                }
                if (event.getTarget() != null) {
                    Screens.deliver(event.getTarget(), new java.util.function.Consumer<Object>() {
                        @Override
                        public void accept(final Object target) {
                            deliverCallback(target, callback);
                        }
                    });
                } else {
                    for (final Object target : allTargets()) {
                        deliverCallback(target, callback);
                    }
                }
            }
        });
    }

    static void deliverCallback(final Object target, final EventCallback callback) {
        for (final Method method : methods(target.getClass())) {
            final Callback annotation = method.getAnnotation(Callback.class);
            if (annotation != null && annotation.value() == callback.getId()) {
                invokeOnMain(target, method, callback);
            }
        }
    }

    private static void deliverReceivers(final Event event, final Object target) {
        final List<Object> receivers = new ArrayList<>();
        if (target != null) {
            final Object resolved = Screens.resolve(target);
            if (resolved != null) {
                receivers.add(resolved);
            }
        } else {
            receivers.addAll(allTargets());
        }
        for (final Object receiver : receivers) {
            for (final Method method : methods(receiver.getClass())) {
                final Receiver annotation = method.getAnnotation(Receiver.class);
                if (annotation != null && matches(annotation, event)) {
                    invokeOnMain(receiver, method, event);
                }
            }
        }
    }

    private static boolean matches(final Receiver annotation, final Event event) {
        if (event.getKey() != null) {
            return Arrays.asList(annotation.keys()).contains(event.getKey());
        }
        return annotation.value() != 0 && annotation.value() == event.getId();
    }

    private static List<Object> allTargets() {
        final List<Object> all = new ArrayList<>(TARGETS);
        for (final Object screen : Screens.live()) {
            if (!all.contains(screen)) {
                all.add(screen);
            }
        }
        return all;
    }

    private static Method find(final Object target, final Class<? extends Annotation> type, final Event event) {
        for (final Method method : methods(target.getClass())) {
            final Annotation annotation = method.getAnnotation(type);
            if (annotation instanceof AsyncMethod && ((AsyncMethod) annotation).value() == event.getId()
                    || annotation instanceof UiMethod && ((UiMethod) annotation).value() == event.getId()) {
                return method;
            }
        }
        return null;
    }

    private static synchronized Method[] methods(final Class<?> type) {
        Method[] result = METHODS.get(type);
        if (result == null) {
            final List<Method> list = new ArrayList<>();
            for (Class<?> current = type; current != null && current != Object.class; current = current.getSuperclass()) {
                for (final Method method : current.getDeclaredMethods()) {
                    if (method.getParameterCount() <= 1) {
                        method.setAccessible(true);
                        list.add(method);
                    }
                }
            }
            result = list.toArray(new Method[0]);
            METHODS.put(type, result);
        }
        return result;
    }

    private static Object invoke(final Object target, final Method method, final Object argument) throws Throwable {
        try {
            return method.getParameterCount() == 0 ? method.invoke(target) : method.invoke(target, argument);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    private static void invokeOnMain(final Object target, final Method method, final Object argument) {
        try {
            invoke(target, method, argument);
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }

    static void runOnMain(final Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler().post(runnable);
        }
    }

    private static synchronized Handler mainHandler() {
        if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Screens (activities and fragments) between their onCreate and onDestroy. Each has a key kept
     * in its saved state, so that callbacks for a screen being recreated reach the new instance;
     * callbacks for a screen whose state is saved wait until it resumes.
     */
    static final class Screens {

        private static final String STATE_KEY = "com.azoft.events.SCREEN_KEY";
        private static final Map<Object, String> KEYS = new IdentityHashMap<>();
        private static final Map<String, Object> LIVE = new HashMap<>();
        private static final Map<String, List<java.util.function.Consumer<Object>>> PENDING = new HashMap<>();
        private static final Map<String, Boolean> PAUSED = new HashMap<>();
        private static int sNextKey;

        private Screens() {
        }

        static synchronized void create(final Object screen, final android.os.Bundle state) {
            String key = state == null ? null : state.getString(STATE_KEY);
            if (key == null) {
                key = screen.getClass().getName() + "#" + (++sNextKey);
            }
            KEYS.put(screen, key);
            LIVE.put(key, screen);
            PAUSED.put(key, Boolean.TRUE);
        }

        static void resume(final Object screen) {
            final List<java.util.function.Consumer<Object>> pending;
            synchronized (Screens.class) {
                final String key = KEYS.get(screen);
                if (key == null) {
                    return;
                }
                PAUSED.put(key, Boolean.FALSE);
                pending = PENDING.remove(key);
            }
            if (pending != null) {
                for (final java.util.function.Consumer<Object> delivery : pending) {
                    delivery.accept(screen);
                }
            }
        }

        static synchronized void save(final Object screen, final android.os.Bundle state) {
            final String key = KEYS.get(screen);
            if (key != null) {
                state.putString(STATE_KEY, key);
                PAUSED.put(key, Boolean.TRUE);
            }
        }

        static synchronized void pause(final Object screen) {
            final String key = KEYS.get(screen);
            if (key != null) {
                PAUSED.put(key, Boolean.TRUE);
            }
        }

        static synchronized void destroy(final Object screen, final boolean recreated) {
            final String key = KEYS.remove(screen);
            if (key != null && LIVE.get(key) == screen) {
                LIVE.remove(key);
                PAUSED.remove(key);
                if (!recreated) {
                    PENDING.remove(key);
                }
            }
        }

        static synchronized List<Object> live() {
            return new ArrayList<>(LIVE.values());
        }

        /** The object that now stands for a target: a screen's current instance, or the target. */
        static synchronized Object resolve(final Object target) {
            final String key = target instanceof String ? (String) target : KEYS.get(target);
            return key == null ? target : LIVE.get(key);
        }

        static synchronized Object keyOf(final Object target) {
            final String key = KEYS.get(target);
            return key == null ? target : key;
        }

        static void deliver(final Object target, final java.util.function.Consumer<Object> delivery) {
            final Object current;
            synchronized (Screens.class) {
                if (target instanceof String) {
                    final String key = (String) target;
                    current = LIVE.get(key);
                    if (current == null || Boolean.TRUE.equals(PAUSED.get(key))) {
                        if (!PENDING.containsKey(key)) {
                            PENDING.put(key, new ArrayList<java.util.function.Consumer<Object>>());
                        }
                        PENDING.get(key).add(delivery);
                        return;
                    }
                } else {
                    current = target;
                }
            }
            delivery.accept(current);
        }
    }
}
