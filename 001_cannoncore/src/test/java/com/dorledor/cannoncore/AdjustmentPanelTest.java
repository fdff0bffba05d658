/*
 * Runs one full adjustment round on a fresh server whose plug-in folder sits in a temporary
 * directory. The player runs the setup command and hits four stone markers, and each of these hits
 * must come back cancelled. A later hit on another block must not be cancelled. After the adjust
 * command, the last chat line must give an x and a y offset in whole blocks, with its green colour
 * code still on.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.block.BlockDamageEvent;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sets up an adjustment panel through this part's CannonCore on the stand-in server.
 */
public class AdjustmentPanelTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void hitsAfterTheSetupPassThrough() throws Exception {
        Server server = new Server(new File(folder.getRoot(), "plugins"));
        server.loadPlugin(getClass().getClassLoader());
        World world = server.getWorld("world");
        Player player = world.addEntity(new Player("Player", new Location(world, 0.5, 64, 0.5)));

        player.chat("/autoadjust setup");
        for (int[] marker : new int[][]{{10, 60}, {10, 64}, {8, 62}, {4, 62}}) {
            Block block = world.getBlockAt(marker[0], marker[1], 0);
            block.setType(Material.STONE);
            BlockDamageEvent event = new BlockDamageEvent(player, block);
            Bukkit.getPluginManager().callEvent(event);
            assertTrue(event.isCancelled());
        }

        BlockDamageEvent later = new BlockDamageEvent(player, world.getBlockAt(10, 64, 3));
        Bukkit.getPluginManager().callEvent(later);
        assertFalse(later.isCancelled());
        player.chat("/autoadjust adjust");
        List<String> messages = player.getMessages();
        // The line itself is the failure message, so a mismatch shows what the plug-in answered.
        assertTrue(messages.get(messages.size() - 1), messages.get(messages.size() - 1).matches("\u00a7aAdjusted cannon successfully \\[\\d+\\.0x\\] \\[\\d+\\.0y\\]"));
    }
}
