// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.entity.entities;

import java.util.UUID;

import javax.annotation.Nonnull;

/**
 * The component that marks an entity as a player.
 */
public class Player {
    private final UUID uuid;

    public Player(@Nonnull UUID uuid) {
        this.uuid = uuid;
    }

    public static Class<Player> getComponentType() {
        return Player.class;
    }

    public UUID getUuid() {
        return uuid;
    }
}
