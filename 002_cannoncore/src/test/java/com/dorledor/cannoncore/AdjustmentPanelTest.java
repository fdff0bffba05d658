/*
 * Drives the adjustment panel through chat commands and block hits, on a panel laid along x or
 * along z, and checks the answers. setUp places and hits the four markers. adjustAndCheckThePipe
 * reads an adjust's answer and checks the wool it drew against a whole patch of the wall. The last
 * test checks the refusals before the setup is complete and after a reset.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.block.BlockDamageEvent;
import org.junit.Test;

public class AdjustmentPanelTest extends ServerTest {

    // The block at a position along the panel's axis, on the wall at 0 across it.
    private Block at(boolean alongX, int position, int y) {
        return alongX ? world.getBlockAt(position, y, 0) : world.getBlockAt(0, y, position);
    }

    /**
     * True when the plug-in cancelled the damage event, which is how a hit taken by the setup
     * shows.
     */
    private boolean hit(Block block) {
        BlockDamageEvent event = new BlockDamageEvent(player, block);
        Bukkit.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    // Hits the panel's blocks: heights 60 and 64 at 10, left/right at 8 and 4, at height 62.
    private void setUp(boolean alongX) {
        player.chat("/autoadjust setup");
        for (int[] marker : new int[][]{{10, 60}, {10, 64}, {8, 62}, {4, 62}}) {
            Block block = at(alongX, marker[0], marker[1]);
            block.setType(Material.STONE);
            assertTrue(hit(block));
        }
        assertEquals("All set now all you need to do is /autoadjust adjust [5/5]", lastMessage(player));
    }

    // The pipe the answer tells of: a row from its start to the height column at 10, one block
    // below its start, and no other block of the pipe's material.
    private void adjustAndCheckThePipe(boolean alongX) {
        player.chat("/autoadjust adjust");
        // The axis letter follows the panel, x along x and z along z; group 1 is the start
        // position and group 2 the y offset.
        Matcher answer = Pattern.compile("Adjusted cannon successfully \\[(\\d+)\\.0" + (alongX ? "x" : "z") + "\\] \\[(\\d+)\\.0y\\]").matcher(lastMessage(player));
        assertTrue(lastMessage(player), answer.matches());
        int start = Integer.parseInt(answer.group(1));
        // The row is taken as two above the y in the answer. For example, [7.0x] [61.0y] gives
        // start 7 and row 63, so the pipe is 7 to 10 at height 63 plus 7 at 62, five blocks.
        int row = Integer.parseInt(answer.group(2)) + 2;
        assertTrue(start >= 5 && start <= 9 && row >= 61 && row <= 65);
        List<Block> pipe = new ArrayList<>();
        for (int position = start; position <= 10; position++) {
            pipe.add(at(alongX, position, row));
        }
        pipe.add(at(alongX, start, row - 1));
        // Every wool block at positions 0 to 12 and heights 55 to 70 is counted. A block drawn
        // outside the pipe, or a pipe from an earlier adjust left standing, makes the count too
        // high.
        int drawn = 0;
        for (int position = 0; position <= 12; position++) {
            for (int y = 55; y <= 70; y++) {
                drawn += at(alongX, position, y).getType() == Material.WOOL ? 1 : 0;
            }
        }
        assertEquals(pipe.size(), drawn);
        pipe.forEach(block -> assertEquals(Material.WOOL, block.getType()));
    }

    @Test
    public void anXPanelAdjustsAndClearsItsLastPipe() {
        setUp(true);
        player.chat("/autoadjust info");
        assertTrue(player.getMessages().contains("\u00a7aSetup: true"));
        assertTrue(player.getMessages().contains("\u00a7aMaximum Left/Right: Set"));

        // The second adjust passes only if the first pipe was taken away, because the count covers
        // the whole patch.
        adjustAndCheckThePipe(true);
        adjustAndCheckThePipe(true);
        assertFalse(hit(at(true, 10, 64)));
    }

    @Test
    public void aZPanelAdjustsAlongZ() {
        setUp(false);
        adjustAndCheckThePipe(false);
        adjustAndCheckThePipe(false);
    }

    @Test
    public void refusesWhatTheSetupDoesNotAllowYet() {
        player.chat("/autoadjust info");
        assertEquals("You have not setup an adjustment panel", lastMessage(player));
        player.chat("/autoadjust setup");
        // One marker of four moves the setup to its second step.
        hit(place(10, 60, 0, Material.STONE));
        assertEquals("Now hit the block that is max height [2/5]", lastMessage(player));
        player.chat("/autoadjust info");
        List<String> info = player.getMessages().subList(player.getMessages().size() - 9, player.getMessages().size());
        assertEquals("\u00a7aSetup: false", info.get(1));
        assertEquals("\u00a7aMinimum Height: Set", info.get(4));
        assertEquals("\u00a7aMaximum Height: Not Set", info.get(5));
        assertEquals("\u00a7aMinimum Left/Right: Not Set", info.get(6));
        player.chat("/autoadjust adjust");
        assertEquals("You do not meet the requirements to adjust", lastMessage(player));
        player.chat("/autoadjust reset");
        assertEquals("Reset your current setup", lastMessage(player));
        player.chat("/autoadjust reset");
        assertEquals("You have not adjustment setup!", lastMessage(player));
        // After the reset, a hit on the max-height spot is no longer taken by a setup.
        assertFalse(hit(place(10, 64, 0, Material.STONE)));
        player.chat("/autoadjust other");
        assertEquals("/ctntfill - Fills dispensers in 32x32 radius", lastMessage(player));
    }
}
