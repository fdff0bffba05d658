package com.dorledor.cannoncore;

import java.io.File;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server with the plug-in loaded through its plugin.yml, and an op player in
 * "world" at 0.5 64 0.5.
 */
public abstract class ServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Server server;
    protected World world;
    protected Player player;

    @Before
    public void startServer() throws Exception {
        server = new Server(new File(folder.getRoot(), "plugins"));
        server.loadPlugin(getClass().getClassLoader());
        world = server.getWorld("world");
        player = join("Player", true);
    }

    protected Player join(String name, boolean op) {
        Player joined = new Player(name, new Location(world, 0.5, 64, 0.5));
        joined.setOp(op);
        return world.addEntity(joined);
    }

    protected Block place(int x, int y, int z, Material type) {
        Block block = world.getBlockAt(x, y, z);
        block.setType(type);
        return block;
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    protected static String lastMessage(Player player) {
        List<String> messages = player.getMessages();
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }
}
