// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * One run of a command: the player who sent it and the argument values given.
 */
public class CommandContext {
    private final PlayerRef playerRef;
    private final Map<String, String> values;

    public CommandContext(@Nonnull PlayerRef playerRef, @Nonnull Map<String, String> values) {
        this.playerRef = playerRef;
        this.values = values;
    }

    public <T> T get(@Nonnull OptionalArg<T> arg) {
        return arg.read(values);
    }

    public void sendMessage(@Nonnull Message message) {
        playerRef.sendMessage(message);
    }
}
