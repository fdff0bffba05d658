// Stand-in for a snapshot of a block's type and data; update() writes the data back. Its metadata
// is the block's own, and two states of the same block are equal.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.material.Button;
import org.bukkit.material.Lever;
import org.bukkit.material.MaterialData;
import org.bukkit.metadata.Metadatable;

public class BlockState extends Metadatable {
    private final Block block;
    private final Material type;
    private byte data;

    BlockState(Block block) {
        super(block);
        this.block = block;
        this.type = block.getType();
        this.data = block.getData();
    }

    public Block getBlock() {
        return block;
    }

    public Material getType() {
        return type;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    public Chunk getChunk() {
        return block.getChunk();
    }

    public MaterialData getData() {
        if (type.name().endsWith("_BUTTON")) {
            return new Button(data);
        } else if (type == Material.LEVER) {
            return new Lever(data);
        } else if (type == Material.DISPENSER) {
            return new org.bukkit.material.Dispenser(data);
        }
        return new MaterialData(data);
    }

    public void setData(MaterialData data) {
        this.data = data.getData();
    }

    // Refused once the block has become another type.
    public boolean update() {
        if (block.getType() != type) {
            return false;
        }
        block.setData(data);
        return true;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockState && ((BlockState) other).block == block;
    }

    @Override
    public int hashCode() {
        return block.hashCode();
    }
}
