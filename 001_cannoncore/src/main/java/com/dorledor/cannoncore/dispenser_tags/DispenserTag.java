/*
 * Reads firing options from a dispenser's inventory title and fires that dispenser accordingly.
 * The constructor parses comma-separated name:value tags into a shot count and a tick delay. Then
 * fire stores the config's useItem flag as dispenser metadata, optionally waits the delay through
 * the Bukkit scheduler, and dispenses once or multi times, removing the metadata after the last
 * shot. Each shot refills the inventory, then either spawns a falling block in front of the
 * dispenser for gravity-affected items or triggers the dispenser's own dispense.
 */
package com.dorledor.cannoncore.dispenser_tags;

import com.dorledor.cannoncore.CannonCore;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Dispenser;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.FallingBlock;
import org.bukkit.inventory.ItemStack;
import org.bukkit.material.MaterialData;
import org.bukkit.metadata.FixedMetadataValue;

public class DispenserTag {

    private Dispenser dispenser;
    private ConfigurationSection config;
    private ItemStack item;

    /**
     * Shot count and delay in ticks; after construction each is either positive or -1, where -1
     * means the tag was absent or summed to zero or less.
     */
    private int multi;
    private int wait;



    public Dispenser getDispenser() {
        return dispenser;
    }

    public ConfigurationSection getConfig() {
        return config;
    }

    public int getMulti() {
        return multi;
    }

    protected int getWait() {
        return wait;
    }

    public DispenserTag(ConfigurationSection config, Dispenser dispenser, ItemStack item) {
        this.item = item;
        this.config = config;
        this.dispenser = dispenser;

        String[] tags = dispenser.getInventory().getTitle().split(",");

        if (tags.length == 0) {
            this.multi = 1;
            this.wait = -1;
            return;
        }

        // Malformed entries and unknown names are skipped, and repeated names add up from the
        // starting 0, so "multi:3,multi:2" gives multi 5.
        for (String tag : tags) {
            String[] values = tag.split(":");
            if (values.length != 2)
                continue;

            if (values[0] == null || values[1] == null)
                continue;

            if (!isInteger(values[1]))
                continue;

                if (values[0].equalsIgnoreCase("multi")) {
                    this.multi += Integer.parseInt(values[1]);
                } else if (values[0].equalsIgnoreCase("wait")) {
                    this.wait += Integer.parseInt(values[1]);
                }
        }

        if (this.multi <= 0)
            this.multi =  -1;

        if (this.wait <= 0)
            this.wait = -1;
    }

    public void fire() {
        boolean useItem = getConfig().getBoolean("useItem");
        getDispenser().setMetadata("useItem", new FixedMetadataValue(CannonCore.get(), useItem));
        // A title of "multi:3,wait:20" takes the scheduled branch, so 20 ticks later three
        // dispenses run back to back in the same tick.
        if (getWait() <= 0) {
            if (getMulti() <= 0) {
                dispense();
                // The metadata only matters while dispensing, so it is removed right after the
                // single shot.
                getDispenser().removeMetadata("useItem", CannonCore.get());
            }
            else {
                fireMulti(getDispenser(), 1);
            }
        }
        else {
            Bukkit.getScheduler().runTaskLater(CannonCore.get(), () -> {
                if (getMulti() <= 0) {
                    dispense();
                    getDispenser().removeMetadata("useItem", CannonCore.get());
                }
                else {
                    fireMulti(getDispenser(), 1);
                }
            }, getWait());
        }
    }

    private void fireMulti(Dispenser dispenser, int count) {
        for (int x = 0; x < getMulti(); x++) {
            // Only the last of the multi shots removes useItem, so every earlier shot still sees
            // the flag.
            if (x == getMulti() - 1) {
                dispense();
                getDispenser().removeMetadata("useItem", CannonCore.get());
            }
            else {
                dispense();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void dispense() {
        // Each non-null stack is topped up to its maximum size before every shot, so the
        // dispenser's contents do not run down.
        for (ItemStack itemStack : getDispenser().getInventory()) {
            if (itemStack == null)
                continue;

            itemStack.setAmount(itemStack.getMaxStackSize());
        }

        // If the item has gravity, we need to spawn a falling block
        if (getItem().getType().hasGravity()) {
            // Get the direction of the dispenser
            MaterialData data = dispenser.getData();
            // The dispenser's facing picks the adjacent block, where the falling block spawns with
            // the item's type and data byte.
            org.bukkit.material.Dispenser dispenserData = (org.bukkit.material.Dispenser) data;
            Location loc = getDispenser().getBlock().getRelative(dispenserData.getFacing()).getLocation();
            FallingBlock fb = loc.getWorld().spawnFallingBlock(loc, getItem().getType(), getItem().getData().getData());
            // The spawned block neither drops an item when it lands nor damages entities.
            fb.setDropItem(false);
            fb.setHurtEntities(false);
        }
        else {
            getDispenser().dispense();
        }
    }

    private ItemStack getItem() {
        return item;
    }

    private boolean isInteger(String s) {
        // Lets the constructor skip tags with non-numeric values instead of throwing.
        try {
            Integer.parseInt(s);
            return true;
        } catch (NumberFormatException ex) {
            return false;
        }
    }

    public boolean hasTags() {
        // Because the constructor turns non-positive totals into -1, this is true only when a
        // multi or wait tag summed above zero.
        return getMulti() > 0 || getWait() > 0;
    }

}
