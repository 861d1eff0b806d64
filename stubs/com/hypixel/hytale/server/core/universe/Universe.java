// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.universe.world.World;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All worlds of the server, by name.
 */
public class Universe {
    private static final Universe INSTANCE = new Universe();

    private final Map<String, World> worlds = new ConcurrentHashMap<>();

    public static Universe get() {
        return INSTANCE;
    }

    public Map<String, World> getWorlds() {
        return worlds;
    }
}
