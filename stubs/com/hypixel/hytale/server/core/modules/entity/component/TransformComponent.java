// Stand-in for the Hytale server API, written from PortalCommand's calls; not Hytale code.
package com.hypixel.hytale.server.core.modules.entity.component;

import com.hypixel.hytale.math.vector.Vector3d;

import javax.annotation.Nonnull;

/**
 * The component that holds an entity's position.
 */
public class TransformComponent {
    private volatile Vector3d position;

    public TransformComponent(@Nonnull Vector3d position) {
        this.position = position;
    }

    public static Class<TransformComponent> getComponentType() {
        return TransformComponent.class;
    }

    public Vector3d getPosition() {
        return position;
    }

    public void setPosition(@Nonnull Vector3d position) {
        this.position = position;
    }
}
