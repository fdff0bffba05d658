/*
 * Checks that a right-click which powers a button or lever is remembered. /fire presses the last
 * button for 20 ticks if stone and 30 if wood, and /lever flips the last lever. A broken button or
 * lever is reported once and then forgotten. Clicks are made as events, with the block's data set
 * afterwards as the click would leave it.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Button;
import org.bukkit.material.Lever;
import org.junit.Test;

public class PowerTest extends ServerTest {

    // The player's click as the server makes it: the event, then the block's new data byte.
    private void click(Action action, Block block, int dataAfter) {
        Bukkit.getPluginManager().callEvent(new PlayerInteractEvent(player, action, block));
        // 0x8 is the powered bit of a button or lever, so 0x8 means the click pressed or switched
        // it on, and 0 means it changed nothing.
        block.setData((byte) dataAfter);
        tick(2);
    }

    private static boolean buttonPowered(Block block) {
        return ((Button) block.getState().getData()).isPowered();
    }

    // A clicked button of the type is remembered once it is out again; /fire then presses it
    // for the ticks given.
    private void firePressesTheLastButtonFor(Material type, int ticks) {
        Block button = place(2, 64, 0, type);
        click(Action.RIGHT_CLICK_BLOCK, button, 0x8);
        // The button is put back out first, because /fire refuses a button that is still powered.
        button.setData((byte) 0);

        player.chat("/fire");
        assertEquals("Interacted with button!", lastMessage(player));
        // For stone, the button is still in after 19 ticks and a second /fire is refused; the 20th
        // tick releases it.
        tick(ticks - 1);
        assertTrue(buttonPowered(button));
        player.chat("/fire");
        assertEquals("Button is still powered", lastMessage(player));
        tick(1);
        assertFalse(buttonPowered(button));
    }

    @Test
    public void firePressesAStoneButtonFor20Ticks() {
        firePressesTheLastButtonFor(Material.STONE_BUTTON, 20);
    }

    @Test
    public void firePressesAWoodenButtonFor30Ticks() {
        firePressesTheLastButtonFor(Material.WOOD_BUTTON, 30);
    }

    @Test
    public void leverFlipsTheLastLever() {
        Block lever = place(2, 64, 0, Material.LEVER);
        click(Action.RIGHT_CLICK_BLOCK, lever, 0x8);

        player.chat("/lever");
        assertEquals("Interacted with lever!", lastMessage(player));
        // The click left the lever on, so the first /lever turns it off and the second turns it on
        // again.
        assertFalse(((Lever) lever.getState().getData()).isPowered());
        player.chat("/lever");
        assertTrue(((Lever) lever.getState().getData()).isPowered());
    }

    @Test
    public void onlyARightClickThatWentThroughIsRemembered() {
        Block button = place(2, 64, 0, Material.STONE_BUTTON);
        // A left click, and right clicks that left the data at 0, are not remembered.
        click(Action.LEFT_CLICK_BLOCK, button, 0x8);
        click(Action.RIGHT_CLICK_BLOCK, place(3, 64, 0, Material.STONE_BUTTON), 0);
        click(Action.RIGHT_CLICK_BLOCK, place(4, 64, 0, Material.LEVER), 0);

        player.chat("/fire");
        assertEquals("You need to use a button before using this command", lastMessage(player));
        player.chat("/lever");
        assertEquals("You need to use a lever before using this command", lastMessage(player));
    }

    @Test
    public void aBrokenButtonOrLeverIsForgotten() {
        Block button = place(2, 64, 0, Material.STONE_BUTTON);
        click(Action.RIGHT_CLICK_BLOCK, button, 0x8);
        Block lever = place(3, 64, 0, Material.LEVER);
        click(Action.RIGHT_CLICK_BLOCK, lever, 0x8);
        // The button becomes air and the lever becomes stone. The first command for each reports
        // it unusable, and the next finds nothing remembered.
        button.setType(Material.AIR);
        lever.setType(Material.STONE);

        player.chat("/fire");
        assertEquals("Button is no longer usable, please replace and use it again", lastMessage(player));
        player.chat("/fire");
        assertEquals("You need to use a button before using this command", lastMessage(player));
        player.chat("/lever");
        assertEquals("Lever is no longer usable, please replace and use it again", lastMessage(player));
        player.chat("/lever");
        assertEquals("You need to use a lever before using this command", lastMessage(player));
    }
}
