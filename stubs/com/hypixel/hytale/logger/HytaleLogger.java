// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.logger;

import javax.annotation.Nonnull;

/**
 * A plugin's logger: prints each line to the console with its level.
 */
public class HytaleLogger {

    public Api atInfo() {
        return new Api("INFO");
    }

    public Api atWarning() {
        return new Api("WARN");
    }

    /**
     * One log line at the level it was made for.
     */
    public static class Api {
        private final String level;

        Api(@Nonnull String level) {
            this.level = level;
        }

        public void log(@Nonnull String message) {
            System.out.println("[" + level + "] " + message);
        }

        public void log(@Nonnull String format, Object... args) {
            log(String.format(format, args));
        }
    }
}
