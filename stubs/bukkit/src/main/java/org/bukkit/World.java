// Stand-in for a world: blocks (AIR where nothing was set) and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.FallingBlock;

public class World {
    private final String name;
    final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(Arrays.asList(x, y, z), key -> new Block(this, x, y, z));
    }

    public Chunk getChunkAt(int x, int z) {
        return new Chunk(this, x, z);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public <T extends Entity> T addEntity(T entity) {
        entities.add(entity);
        return entity;
    }

    /**
     * The data byte is ignored here; Bukkit gives the falling block that data.
     */
    public FallingBlock spawnFallingBlock(Location location, Material material, byte data) {
        return addEntity(new FallingBlock(location, material));
    }

    void tick() {
        for (Entity entity : new ArrayList<>(entities)) {
            entity.tick();
        }
    }
}
