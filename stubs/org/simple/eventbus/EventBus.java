// Stand-in for AndroidEventBus (org.simple.eventbus): delivers by tag and parameter type on the main thread.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private static class Sub {
        final Object target;
        final Method method;
        final Class<?> type;

        Sub(Object target, Method method, Class<?> type) {
            this.target = target;
            this.method = method;
            this.type = type;
        }
    }

    private final Map<String, List<Sub>> subs = new HashMap<>();
    private final Map<Object, Boolean> registered = new IdentityHashMap<>();

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public synchronized void register(Object obj) {
        if (obj == null || registered.containsKey(obj)) return;
        registered.put(obj, true);
        Set<String> seen = new HashSet<>();
        for (Class<?> c = obj.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subcriber s = m.getAnnotation(Subcriber.class);
                if (s == null || m.getParameterTypes().length != 1) continue;
                Class<?> type = m.getParameterTypes()[0];
                // 子类覆盖的公开方法只登记一次
                if (!Modifier.isPrivate(m.getModifiers()) && !seen.add(s.tag() + "#" + m.getName() + "#" + type.getName())) continue;
                m.setAccessible(true);
                List<Sub> list = subs.get(s.tag());
                if (list == null) subs.put(s.tag(), list = new ArrayList<>());
                list.add(new Sub(obj, m, box(type)));
            }
        }
    }

    public synchronized void unregister(Object obj) {
        if (registered.remove(obj) == null) return;
        for (List<Sub> list : subs.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).target == obj) list.remove(i);
            }
        }
    }

    /**
     * Every subscriber runs on the main thread here: posts from the main thread are delivered at
     * once and all others are queued to it. AndroidEventBus also lets a subscriber choose the
     * posting thread or a background thread.
     */
    public void post(final Object event, final String tag) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(event, tag);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    deliver(event, tag);
                }
            });
        }
    }

    private void deliver(Object event, String tag) {
        List<Sub> copy;
        synchronized (this) {
            List<Sub> list = subs.get(tag);
            if (list == null) return;
            copy = new ArrayList<>(list);
        }
        for (Sub s : copy) {
            if (!s.type.isInstance(event)) continue;
            synchronized (this) {
                if (!registered.containsKey(s.target)) continue;
            }
            try {
                s.method.invoke(s.target, event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static Class<?> box(Class<?> t) {
        if (!t.isPrimitive()) return t;
        if (t == int.class) return Integer.class;
        if (t == long.class) return Long.class;
        if (t == boolean.class) return Boolean.class;
        if (t == double.class) return Double.class;
        if (t == float.class) return Float.class;
        if (t == short.class) return Short.class;
        if (t == byte.class) return Byte.class;
        return Character.class;
    }
}
