// Stand-in for an inventory: its title and its slots, which hold the live stacks.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class Inventory implements Iterable<ItemStack> {
    private String title;
    private final ItemStack[] contents;

    public Inventory(String title, int size) {
        this.title = title;
        this.contents = new ItemStack[size];
    }

    public String getTitle() {
        return title;
    }

    // A dispenser's title is the name it was given.
    public void setTitle(String title) {
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public ItemStack getItem(int index) {
        return contents[index];
    }

    public void setItem(int index, ItemStack item) {
        contents[index] = item;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(contents).iterator();
    }
}
