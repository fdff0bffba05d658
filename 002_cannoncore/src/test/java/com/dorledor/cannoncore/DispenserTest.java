/*
 * Checks how tags in a dispenser's inventory title change a dispense. multi fires that many TNT,
 * wait holds the shots for its ticks, use_item in config.yml makes the stacks run out, and
 * unreadable tags leave a normal dispense. Sand coming out as a falling block and the cleardata
 * and ctntfill commands are checked too.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.bukkit.Material;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.FallingBlock;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class DispenserTest extends ServerTest {

    @Test
    public void multiFiresAsOftenAsTaggedAndNeverRunsDry() {
        // With use_item off, a stack of one still gives three TNT.
        Dispenser dispenser = dispenser(5, 64, 5, "multi:3", new ItemStack(Material.TNT, 1));
        dispenser.dispense();

        assertEquals(3, entities(EntityType.PRIMED_TNT).size());
        Entity tnt = entities(EntityType.PRIMED_TNT).get(0);
        // The dispenser at 64 faces up, so the TNT appears at y 65.0.
        assertEquals(65.0, tnt.getLocation().getY(), 0);
        assertFalse(dispenser.getBlock().hasMetadata("useItem"));
    }

    @Test
    public void withUseItemTheStacksAreUsedUp() throws Exception {
        restartWith("use_item: false", "use_item: true");
        Dispenser dispenser = dispenser(5, 64, 5, "multi:3", new ItemStack(Material.TNT, 1));
        dispenser.dispense();

        // With use_item on, the single TNT is spent by the first shot, so multi:3 gives one TNT
        // and the slot empties.
        assertEquals(1, entities(EntityType.PRIMED_TNT).size());
        assertNull(dispenser.getInventory().getItem(0));
    }

    @Test
    public void waitDelaysTheShotsByItsTicks() {
        dispenser(5, 64, 5, "multi:2,wait:10", new ItemStack(Material.TNT, 64)).dispense();

        // Nothing appears after 9 ticks, and both shots come on the 10th.
        tick(9);
        assertTrue(entities(EntityType.PRIMED_TNT).isEmpty());
        tick(1);
        assertEquals(2, entities(EntityType.PRIMED_TNT).size());
    }

    @Test
    public void withoutValidTagsItDispensesAsNormal() {
        Dispenser dispenser = dispenser(5, 64, 5, "multi:x,wait,fire:2", new ItemStack(Material.TNT, 5));
        dispenser.dispense();

        // None of the three tags can be read, so one TNT comes out and the stack drops from 5 to
        // 4.
        assertEquals(1, entities(EntityType.PRIMED_TNT).size());
        assertEquals(4, dispenser.getInventory().getItem(0).getAmount());
    }

    @Test
    public void sandComesOutAsAFallingBlock() {
        dispenser(5, 64, 5, "container.dispenser", new ItemStack(Material.SAND, 64)).dispense();

        FallingBlock sand = (FallingBlock) entities(EntityType.FALLING_BLOCK).get(0);
        assertEquals(Material.SAND, sand.getMaterial());
        assertEquals(0, sand.getLocation().distance(world.getBlockAt(5, 65, 5).getLocation()), 0);
        assertTrue(entities(EntityType.PRIMED_TNT).isEmpty());
    }

    @Test
    public void clearDataRemovesTheMarksAroundThePlayer() {
        dispenser(2, 64, 0, "wait:100", new ItemStack(Material.TNT, 64)).dispense();
        dispenser(3, 64, 0, "wait:100", new ItemStack(Material.TNT, 64)).dispense();

        player.chat("/cleardata");
        // Both wait dispensers were marked, but only the one at x 2 is cleared around the player
        // at 0.5 64 0.5; the one at x 3 keeps its mark.
        assertEquals("Cleared 1 blocks in a 6x6 radius", lastMessage(player));
        assertFalse(world.getBlockAt(2, 64, 0).hasMetadata("useItem"));
        assertTrue(world.getBlockAt(3, 64, 0).hasMetadata("useItem"));
    }

    @Test
    public void ctntfillFillsTheDispensersWithin32Blocks() {
        Inventory near = dispenser(5, 64, 5, "container.dispenser", new ItemStack(Material.TNT, 40), new ItemStack(Material.SAND, 10)).getInventory();
        Inventory far = dispenser(40, 64, 0, "container.dispenser").getInventory();

        player.chat("/ctntfill");
        // The 472 is 24 to bring slot 0 from 40 to 64, plus 64 in each of the seven empty slots 2
        // to 8 (448). The sand in slot 1 stays, and the dispenser at x 40 is out of range.
        assertEquals("Filled 1 dispensers with 472 TNT", lastMessage(player));
        assertEquals(64, near.getItem(0).getAmount());
        assertEquals(Material.SAND, near.getItem(1).getType());
        assertEquals(64, near.getItem(8).getAmount());
        assertNull(far.getItem(0));
        player.chat("/ctntfill");
        assertEquals("No dispensers in a 32 radius need filling", lastMessage(player));
    }
}
