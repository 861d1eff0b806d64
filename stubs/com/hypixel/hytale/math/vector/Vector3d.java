// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.math.vector;

/**
 * A position or size in three dimensions.
 */
public class Vector3d {
    public double x;
    public double y;
    public double z;

    public Vector3d(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
