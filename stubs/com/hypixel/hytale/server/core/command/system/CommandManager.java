// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.command.system;

import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;

/**
 * The server's commands by name; runs a command line as a player.
 */
public class CommandManager {
    private static final CommandManager INSTANCE = new CommandManager();
    // A word, or a value in double quotes that keeps its spaces
    private static final Pattern WORD = Pattern.compile("\"([^\"]*)\"|(\\S+)");

    private final Map<String, AbstractPlayerCommand> commands = new ConcurrentHashMap<>();

    public static CommandManager get() {
        return INSTANCE;
    }

    public void registerCommand(@Nonnull AbstractPlayerCommand command) {
        commands.put(command.getName(), command);
    }

    /**
     * Runs "[/]name --arg value ..." as the player; completes once the command has run.
     */
    public CompletableFuture<Void> handleCommand(@Nonnull PlayerRef playerRef, @Nonnull String line) {
        List<String> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(line.trim().replaceFirst("^/", ""));
        while (matcher.find()) {
            words.add(matcher.group(1) != null ? matcher.group(1) : matcher.group(2));
        }
        AbstractPlayerCommand command = words.isEmpty() ? null : commands.get(words.get(0).toLowerCase());
        if (command == null) {
            playerRef.sendMessage(Message.raw("Unknown command: " + line.trim()).color(Color.RED));
            return CompletableFuture.completedFuture(null);
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 1; i + 1 < words.size(); i += 2) {
            values.put(words.get(i).replaceFirst("^--", ""), words.get(i + 1));
        }
        return command.run(playerRef, values);
    }
}
