package com.dorledor.cannoncore.cannon_speeds;

import org.bukkit.Chunk;

public class LongHash {

    // One key for a chunk: its x in the high 32 bits, its z in the low 32 bits
    public static long toLong(Chunk chunk) {
        return ((long) chunk.getX() << 32) | (chunk.getZ() & 0xFFFFFFFFL);
    }
}
