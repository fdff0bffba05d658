// Stand-in for a chunk: a column of 16 x 16 blocks of a world.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    // Every chunk is always loaded here.
    public boolean load() {
        return true;
    }

    public Entity[] getEntities() {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location location = entity.getLocation();
            if (location.getBlockX() >> 4 == x && location.getBlockZ() >> 4 == z) {
                found.add(entity);
            }
        }
        return found.toArray(new Entity[0]);
    }

    // The states of the dispensers in this chunk, the only tile entities here.
    public BlockState[] getTileEntities() {
        List<BlockState> found = new ArrayList<>();
        for (Block block : world.blocks.values()) {
            if (block.getX() >> 4 == x && block.getZ() >> 4 == z && block.getType() == Material.DISPENSER) {
                found.add(block.getState());
            }
        }
        return found.toArray(new BlockState[0]);
    }
}
