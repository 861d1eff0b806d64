// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.universe.world.storage;

/**
 * Names the kind of Store that holds a world's entities.
 */
public class EntityStore {
}
