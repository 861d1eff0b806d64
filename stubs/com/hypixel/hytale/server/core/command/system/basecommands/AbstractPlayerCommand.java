// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * A command that a player runs; it executes on the player's world thread. A command that generates
 * its permission runs for operators only.
 */
public abstract class AbstractPlayerCommand {
    private final String name;

    public AbstractPlayerCommand(@Nonnull String name, @Nonnull String description) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    protected <T> OptionalArg<T> withOptionalArg(@Nonnull String name, @Nonnull String description,
                                                 @Nonnull Function<String, T> type) {
        return new OptionalArg<>(name, type);
    }

    protected boolean canGeneratePermission() {
        return true;
    }

    protected abstract void execute(@Nonnull CommandContext context, @Nonnull Store<EntityStore> store,
                                    @Nonnull Ref<EntityStore> ref, @Nonnull PlayerRef playerRef,
                                    @Nonnull World world);

    public CompletableFuture<Void> run(@Nonnull PlayerRef playerRef, @Nonnull Map<String, String> values) {
        if (canGeneratePermission() && !playerRef.isOperator()) {
            playerRef.sendMessage(Message.raw("You do not have permission to use /" + name + ".").color(Color.RED));
            return CompletableFuture.completedFuture(null);
        }
        Ref<EntityStore> ref = playerRef.getReference();
        World world = playerRef.getWorld();
        return CompletableFuture.runAsync(
            () -> execute(new CommandContext(playerRef, values), ref.getStore(), ref, playerRef, world), world::execute);
    }
}
