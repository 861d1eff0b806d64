// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * A "--name value" argument that may be left out.
 */
public class OptionalArg<T> {
    private final String name;
    private final Function<String, T> type;

    public OptionalArg(@Nonnull String name, @Nonnull Function<String, T> type) {
        this.name = name;
        this.type = type;
    }

    public T read(@Nonnull Map<String, String> values) {
        String raw = values.get(name);
        return raw == null ? null : type.apply(raw);
    }
}
