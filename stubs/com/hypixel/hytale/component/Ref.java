// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.component;

/**
 * A handle on one entity of a Store.
 */
public class Ref<T> {
    private final Store<T> store;

    Ref(Store<T> store) {
        this.store = store;
    }

    public Store<T> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.contains(this);
    }
}
