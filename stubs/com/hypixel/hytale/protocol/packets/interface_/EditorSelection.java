// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.protocol.packets.interface_;

/**
 * A box of blocks, from its min corner to its max corner.
 */
public class EditorSelection {
    public int minX;
    public int minY;
    public int minZ;
    public int maxX;
    public int maxY;
    public int maxZ;

    @Override
    public String toString() {
        return String.format("(%d, %d, %d) to (%d, %d, %d)", minX, minY, minZ, maxX, maxY, maxZ);
    }
}
