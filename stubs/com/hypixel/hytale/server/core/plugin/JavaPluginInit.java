// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.plugin;

import java.nio.file.Path;

import javax.annotation.Nonnull;

/**
 * What the host hands a plugin it creates: the plugin's data directory.
 */
public class JavaPluginInit {
    private final Path dataDirectory;

    public JavaPluginInit(@Nonnull Path dataDirectory) {
        this.dataDirectory = dataDirectory;
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }
}
