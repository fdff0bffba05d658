// Stand-in for the older Factions plug-in's chunk location: equal for the same world and chunk.
package com.massivecraft.factions;

import java.util.Objects;

import org.bukkit.Location;

/**
 * Unlike Factions' FLocation, exposes no getters for its world or chunk coordinates.
 */
public class FLocation {
    private final String worldName;
    private final int x;
    private final int z;

    public FLocation(Location location) {
        this.worldName = location.getWorld().getName();
        this.x = location.getBlockX() >> 4;
        this.z = location.getBlockZ() >> 4;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof FLocation)) {
            return false;
        }
        FLocation that = (FLocation) other;
        return worldName.equals(that.worldName) && x == that.x && z == that.z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(worldName, x, z);
    }
}
