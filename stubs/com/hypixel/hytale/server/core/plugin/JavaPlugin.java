// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandManager;

import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * Base of a plugin: the host calls setup(), start() and shutdown() in turn.
 */
public abstract class JavaPlugin {
    private final HytaleLogger logger = new HytaleLogger();
    private final Path dataDirectory;

    public JavaPlugin(@Nonnull JavaPluginInit init) {
        this.dataDirectory = init.getDataDirectory();
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public CommandManager getCommandRegistry() {
        return CommandManager.get();
    }

    protected void setup() {
    }

    protected void start() {
    }

    protected void shutdown() {
    }
}
