// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.command.system.arguments.types;

import java.util.function.Function;

/**
 * How an argument's text becomes its value.
 */
public class ArgTypes {
    public static final Function<String, String> STRING = Function.identity();
}
