/*
 * Checks that enabling the plug-in writes its config.yml and that /cannoncore answers with nine
 * lines headed by the usage title. It also checks that fire, lever and autoadjust info each tell
 * the console they need a player.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.bukkit.ChatColor;
import org.junit.Test;

public class StartTest extends ServerTest {

    @Test
    public void enablesWritesItsConfigAndAnswersCommands() {
        assertTrue(new File(folder.getRoot(), "plugins/CannonCore/config.yml").isFile());

        player.chat("/cannoncore");
        assertEquals(9, player.getMessages().size());
        assertEquals("CannonCore Command Usage", ChatColor.stripColor(player.getMessages().get(0)));

        for (String command : Arrays.asList("fire", "lever", "autoadjust info")) {
            // Sent as the console, without a leading slash.
            server.dispatchCommand(server.getConsoleSender(), command);
        }
        assertEquals(Arrays.asList("Command only usable by players", "Command only usable by players", "Command only usable by players"),
                server.getConsoleSender().getMessages());
    }
}
