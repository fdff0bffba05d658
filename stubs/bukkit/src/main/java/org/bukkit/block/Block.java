// Stand-in for a block of a world: its type, its data byte, a dispenser's inventory, and its metadata.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.metadata.Metadatable;

public class Block extends Metadatable {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private byte data;
    Inventory inventory;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public Material getType() {
        return type;
    }

    // A new dispenser comes with an empty, unnamed inventory of 9 slots.
    public void setType(Material type) {
        this.type = type;
        this.data = 0;
        this.inventory = type == Material.DISPENSER ? new Inventory("container.dispenser", 9) : null;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.getModX(), y + face.getModY(), z + face.getModZ());
    }

    public Chunk getChunk() {
        return world.getChunkAt(x >> 4, z >> 4);
    }

    public BlockState getState() {
        // Only a dispenser gets a state subclass here; every other type gets a plain BlockState,
        // unlike Bukkit, which also gives subclasses such as Sign or Chest.
        return type == Material.DISPENSER ? new Dispenser(this) : new BlockState(this);
    }
}
