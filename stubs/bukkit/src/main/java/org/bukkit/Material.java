// Stand-in for the materials of the blocks and items the plug-in and its tests use.
package org.bukkit;

public enum Material {
    AIR, STONE, SAND(true), GRAVEL(true), WOOL, DISPENSER, TNT, LEVER, STONE_BUTTON, WOOD_BUTTON;

    private final boolean gravity;

    Material() {
        this(false);
    }

    Material(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean hasGravity() {
        return gravity;
    }

    // Null for a name that is no material.
    public static Material getMaterial(String name) {
        for (Material material : values()) {
            if (material.name().equals(name)) {
                return material;
            }
        }
        return null;
    }
}
