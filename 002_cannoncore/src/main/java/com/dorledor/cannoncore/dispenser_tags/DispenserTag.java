package com.dorledor.cannoncore.dispenser_tags;

import com.dorledor.cannoncore.CannonCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Dispenser;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.FallingBlock;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;

public class DispenserTag {
    // The dispenser this tag belongs to.
    private Dispenser dispenser;

    // The config section for this tag.
    private ConfigurationSection config;

    // The Item that was fired from the dispenser.
    private ItemStack item;

    // The amount of times to fire the dispenser.
    private int multi;

    // The amount of time to wait before dispensing the item.
    private int wait;

    public Dispenser getDispenser() {
        return dispenser;
    }

    public ConfigurationSection getConfig() {
        return config;
    }

    // Return the multi
    public int getMulti() {
        return multi;
    }

    protected int getWait() {
        return wait;
    }

    // Constructor to create the type
    public DispenserTag(ConfigurationSection config, Dispenser dispenser, ItemStack item) {
        // Set the variables
        this.item = item;
        this.config = config;
        this.dispenser = dispenser;

        // Get the tags from the inventory title.
        String[] tags = dispenser.getInventory().getTitle().split(",");

        // If there are no tags
        if (tags.length == 0) {
            this.multi = 1;
            this.wait = -1;

            return;
        }

        for (String tag : tags) {
            // Split the tag into the key and value
            String[] values = tag.split(":");

            // Skip malformed tags and non-integer values
            if (values.length != 2 || values[0] == null || values[1] == null || !isInteger(values[1])) {
                continue;
            }

            // Check the key
            if (values[0].equalsIgnoreCase("multi")) {
                // Set the multi
                multi += Integer.parseInt(values[1]);
            } else if (values[0].equalsIgnoreCase("wait")) {
                // Set the wait
                wait += Integer.parseInt(values[1]);
            }

        }

        if (multi <= 0)
            multi = -1;

        if (wait <= 0)
            wait = -1;
    }

    // Method to fire the dispenser with support for wait
    public void fire() {
        boolean useItem = getConfig().getBoolean("use_item");
        // Store whether the item is used up
        getDispenser().setMetadata("useItem", new FixedMetadataValue(CannonCore.get(), useItem));

        // Check if wait is enabled
        if (!(getWait() > 0))
            if (getMulti() <= 0) {
                // Fire the dispenser
                dispense();
                getDispenser().removeMetadata("useItem", CannonCore.get());
            } else fireMulti(getDispenser(), 1);
        else
            Bukkit.getScheduler().runTaskLater(CannonCore.get(), () -> {
                // Check if multi is not set
                if (getMulti() <= 0) {
                    // Fire the dispenser
                    dispense();
                    getDispenser().removeMetadata("useItem", CannonCore.get());
                } else fireMulti(getDispenser(), 1);
            }, getWait());
    }

    // Method to fire the dispenser multiple times
    private void fireMulti(Dispenser dispenser, int count) {
        // Fire the dispenser `multi` times
        for (int x = 0; x < getMulti(); x++) {

            // Check if the last time is being shot. Remove the metadata
            if (x == getMulti() - 1) {
                // Fire the dispenser
                dispense();
                getDispenser().removeMetadata("useItem", CannonCore.get());
            } else // If it isn't the last time is being shot
                // Fire the dispenser
                dispense();
        }
    }

    // Method to fire the dispenser
    private void dispense() {
        boolean useItem = getConfig().getBoolean("use_item");
        if (!useItem)
            for (ItemStack itemStack : getDispenser().getInventory()) {
                if (itemStack == null) continue;
                itemStack.setAmount(itemStack.getMaxStackSize());
            }

        if (getItem().getType().hasGravity()) {
            // Get the direction of the dispenser
            org.bukkit.material.Dispenser dispenserData = (org.bukkit.material.Dispenser) getDispenser().getData();

            Location ahead = getDispenser().getBlock().getRelative(dispenserData.getFacing()).getLocation();

            // Create a falling block
            FallingBlock fallingBlock = ahead.getWorld().spawnFallingBlock(ahead, getItem().getType(), getItem().getData().getData());
            // Don't drop an item when the block breaks
            fallingBlock.setDropItem(false);
            // Don't hurt entities
            fallingBlock.setHurtEntities(false);
        } else {
            getDispenser().dispense();
        }
    }

    private ItemStack getItem() {
        return item;
    }

    // Check whether the value parses as an integer
    private boolean isInteger(String value) {
        try {
            Integer.parseInt(value);
            return true; // We parsed the string successfully
        } catch (NumberFormatException ignore) {
            return false;
        }
    }

    // Return true if the dispenser has tags
    public boolean hasTags() {
        return (getItem().getType().hasGravity() || getMulti() > 0 || getWait() > 0);
    }
}
