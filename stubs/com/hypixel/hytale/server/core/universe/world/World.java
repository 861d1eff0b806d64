// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.vector.Vector3d;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * A world: its own thread, its entity store and the players in it.
 */
public class World {
    private final String name;
    private final ExecutorService thread = Executors.newSingleThreadExecutor();
    private final Store<EntityStore> entityStore = new Store<>();
    private final List<PlayerRef> playerRefs = new CopyOnWriteArrayList<>();

    public World(@Nonnull String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void execute(@Nonnull Runnable task) {
        thread.execute(task);
    }

    public List<PlayerRef> getPlayerRefs() {
        return playerRefs;
    }

    /**
     * Joins a player at the origin; what reaches its client goes to {@code client}.
     */
    public PlayerRef addPlayer(@Nonnull String username, @Nonnull Consumer<Object> client) {
        UUID uuid = UUID.randomUUID();
        Ref<EntityStore> ref = entityStore.addEntity(new TransformComponent(new Vector3d(0, 0, 0)), new Player(uuid));
        PlayerRef playerRef = new PlayerRef(ref, uuid, username, this, client);
        playerRefs.add(playerRef);
        return playerRef;
    }
}
