package com.dorledor.cannoncore.cannon_speeds;

import org.bukkit.block.Block;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class DispenserFireEvent extends Event implements Cancellable {

    // Boolean for is cancelled
    private boolean cancel;

    // Handler list for this event
    private static HandlerList HANDLERS = new HandlerList();

    // The dispenser block
    public Block block;

    // Item that was fired
    public ItemStack dispensed;

    // Velocity of the item
    public Vector velocity;

    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }

    // Constructor for the event
    public DispenserFireEvent(Block block, ItemStack dispensed, Vector velocity) {
        // Set the variables
        this.block = block;
        this.dispensed = dispensed;
        this.velocity = velocity;
    }

    // The method to check if the event is cancelled
    public boolean isCancelled() {
        return cancel;
    }

    // The method to set if the event is cancelled or not
    public void setCancelled(boolean b) {
        this.cancel = b;
    }
}
