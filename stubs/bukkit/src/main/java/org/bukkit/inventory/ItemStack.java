// Stand-in for a stack of items of one material.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.material.MaterialData;

public class ItemStack {
    private final Material type;
    private int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    // Every item here stacks to 64.
    public int getMaxStackSize() {
        return 64;
    }

    public MaterialData getData() {
        return new MaterialData((byte) 0);
    }
}
