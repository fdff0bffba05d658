// Stand-in for a dispenser's state: the block's live inventory, and dispense() as a redstone pulse.
package org.bukkit.block;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.TNTPrimed;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class Dispenser extends BlockState {

    Dispenser(Block block) {
        super(block);
    }

    public Inventory getInventory() {
        return getBlock().inventory;
    }

    // Raises BlockDispenseEvent for the first item held; unless it is cancelled, takes one out
    // and, for TNT, primes it in front of the dispenser.
    public boolean dispense() {
        Inventory inventory = getInventory();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            BlockFace facing = ((org.bukkit.material.Dispenser) getData()).getFacing();
            BlockDispenseEvent event = new BlockDispenseEvent(getBlock(), new ItemStack(stack.getType(), 1),
                    new Vector(facing.getModX(), facing.getModY(), facing.getModZ()));
            Bukkit.getPluginManager().callEvent(event);
            if (event.isCancelled()) {
                return false;
            }
            stack.setAmount(stack.getAmount() - 1);
            if (stack.getAmount() == 0) {
                inventory.setItem(slot, null);
            }
            if (stack.getType() == Material.TNT) {
                getBlock().getWorld().addEntity(new TNTPrimed(getBlock().getRelative(facing).getLocation().add(0.5, 0, 0.5)));
            }
            return true;
        }
        return false;
    }
}
