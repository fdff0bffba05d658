// Stand-in for a dispenser block's data: the face it points to, from its data byte.
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public class Dispenser extends MaterialData {
    private static final BlockFace[] FACINGS = {BlockFace.DOWN, BlockFace.UP, BlockFace.NORTH, BlockFace.SOUTH, BlockFace.WEST, BlockFace.EAST};

    public Dispenser(byte data) {
        super(data);
    }

    public BlockFace getFacing() {
        return FACINGS[(getData() & 0x7) % FACINGS.length];
    }
}
