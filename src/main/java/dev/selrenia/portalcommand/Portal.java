package dev.selrenia.portalcommand;

import com.hypixel.hytale.math.vector.Vector3d;

/**
 * Represents a portal — a rectangular AABB region in a world.
 * When a player enters this region, a command is executed as them.
 */
public class Portal {
    private final String name;
    private final String world;
    private final Vector3d corner1;
    private final Vector3d corner2;
    private String command;

    // Cached bounding box (auto-orders min/max)
    private final double minX, minY, minZ;
    private final double maxX, maxY, maxZ;

    public Portal(String name, String world, Vector3d corner1, Vector3d corner2, String command) {
        this.name = name;
        this.world = world;
        this.corner1 = corner1;
        this.corner2 = corner2;
        this.command = command;

        // Min and max are taken per axis, so the two corners may be given in any order.
        this.minX = Math.min(corner1.x, corner2.x);
        this.minY = Math.min(corner1.y, corner2.y);
        this.minZ = Math.min(corner1.z, corner2.z);
        this.maxX = Math.max(corner1.x, corner2.x);
        this.maxY = Math.max(corner1.y, corner2.y);
        this.maxZ = Math.max(corner1.z, corner2.z);
    }

    /**
     * Checks if a position is inside this portal's AABB region.
     */
    public boolean contains(Vector3d pos) {
        // Adding 1 to each max makes the max corner's block inclusive. For example, corners
        // (0,64,0) and (2,64,2) cover x from 0 up to but not including 3, which is three blocks
        // wide. Equal corners still give a one-block region.
        return pos.x >= minX && pos.x < maxX + 1
            && pos.y >= minY && pos.y < maxY + 1
            && pos.z >= minZ && pos.z < maxZ + 1;
    }

    public String getName() { return name; }
    public String getWorld() { return world; }
    public Vector3d getCorner1() { return corner1; }
    public Vector3d getCorner2() { return corner2; }
    public String getCommand() { return command; }

    public void setCommand(String command) { this.command = command; }
}
