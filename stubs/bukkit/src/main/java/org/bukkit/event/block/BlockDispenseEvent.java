// Stand-in for a dispenser about to dispense one item.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class BlockDispenseEvent extends Event implements Cancellable {
    private final Block block;
    private final ItemStack item;
    private final Vector velocity;

    public BlockDispenseEvent(Block block, ItemStack item, Vector velocity) {
        this.block = block;
        this.item = item;
        this.velocity = velocity;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Bukkit hands out a clone, but this stub returns the stored stack itself.
     */
    public ItemStack getItem() {
        return item;
    }

    public Vector getVelocity() {
        return velocity;
    }
}
