// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core;

import java.awt.Color;

import javax.annotation.Nonnull;

/**
 * A chat message: its text and an optional color.
 */
public class Message {
    private final String text;
    private Color color;

    private Message(@Nonnull String text) {
        this.text = text;
    }

    public static Message raw(@Nonnull String text) {
        return new Message(text);
    }

    public Message color(@Nonnull Color color) {
        this.color = color;
        return this;
    }

    public Color getColor() {
        return color;
    }

    @Override
    public String toString() {
        return text;
    }
}
