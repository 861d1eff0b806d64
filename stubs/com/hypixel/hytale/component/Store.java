// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * The entities of a world, each holding its components by their type.
 */
public class Store<T> {
    private final Map<Ref<T>, Map<Class<?>, Object>> entities = new ConcurrentHashMap<>();

    public Ref<T> addEntity(@Nonnull Object... components) {
        Map<Class<?>, Object> byType = new ConcurrentHashMap<>();
        for (Object component : components) {
            byType.put(component.getClass(), component);
        }
        Ref<T> ref = new Ref<>(this);
        entities.put(ref, byType);
        return ref;
    }

    public <C> C getComponent(@Nonnull Ref<T> ref, @Nonnull Class<C> type) {
        Map<Class<?>, Object> byType = entities.get(ref);
        return byType == null ? null : type.cast(byType.get(type));
    }

    boolean contains(@Nonnull Ref<T> ref) {
        return entities.containsKey(ref);
    }
}
