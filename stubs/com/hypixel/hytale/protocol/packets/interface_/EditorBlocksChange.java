// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.protocol.packets.interface_;

/**
 * The packet that shows a selection box on the client, or clears it when it has none.
 */
public class EditorBlocksChange {
    public EditorSelection selection;

    @Override
    public String toString() {
        return "Selection " + (selection == null ? "cleared" : selection.toString());
    }
}
