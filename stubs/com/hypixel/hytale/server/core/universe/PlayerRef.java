// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * A connected player: the entity in its world, and what reaches its client.
 */
public class PlayerRef {
    private final Ref<EntityStore> reference;
    private final UUID uuid;
    private final String username;
    private final World world;
    private final Consumer<Object> client;
    private volatile boolean operator;

    public PlayerRef(@Nonnull Ref<EntityStore> reference, @Nonnull UUID uuid, @Nonnull String username,
                     @Nonnull World world, @Nonnull Consumer<Object> client) {
        this.reference = reference;
        this.uuid = uuid;
        this.username = username;
        this.world = world;
        this.client = client;
    }

    public Ref<EntityStore> getReference() {
        return reference;
    }

    public UUID getUuid() {
        return uuid;
    }

    public String getUsername() {
        return username;
    }

    public World getWorld() {
        return world;
    }

    public boolean isOperator() {
        return operator;
    }

    public void setOperator(boolean operator) {
        this.operator = operator;
    }

    public PacketHandler getPacketHandler() {
        return client::accept;
    }

    public void sendMessage(@Nonnull Message message) {
        client.accept(message);
    }

    /**
     * Writes packets to the player's client.
     */
    public interface PacketHandler {
        void write(@Nonnull Object packet);
    }
}
