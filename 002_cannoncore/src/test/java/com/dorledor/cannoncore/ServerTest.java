/*
 * Gives each test a new server with the plug-in enabled from its plugin.yml in a temporary plug-in
 * folder, and an op player named Player. It also offers helpers to place blocks and titled
 * dispensers, list entities, run ticks and read the last chat line. restartWith edits the
 * config.yml the plug-in wrote and starts a whole new server that reads it.
 */
package com.dorledor.cannoncore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the stand-in server with the plug-in loaded through its plugin.yml, and an op player in
 * "world" at 0.5 64 0.5.
 */
public abstract class ServerTest {

    /**
     * A fresh folder for each test means the plug-in writes its config.yml anew every time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    protected Server server;
    protected World world;
    protected Player player;

    @Before
    public void startServer() throws Exception {
        server = new Server(new File(folder.getRoot(), "plugins"));
        // The server must exist first, because its constructor makes it the one Bukkit answers
        // from; the world is looked up before the player joins it.
        server.loadPlugin(getClass().getClassLoader());
        world = server.getWorld("world");
        player = join("Player", true);
    }

    // Starts the server anew after a change to the plug-in's config.yml.
    protected void restartWith(String setting, String changed) throws Exception {
        Path config = folder.getRoot().toPath().resolve("plugins/CannonCore/config.yml");
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // This is a plain text replace, so if the setting is not in the file exactly as written,
        // nothing changes.
        Files.write(config, text.replace(setting, changed).getBytes(StandardCharsets.UTF_8));
        startServer();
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

    // A dispenser facing up, named as given, holding the stacks given from its first slot on.
    protected Dispenser dispenser(int x, int y, int z, String name, ItemStack... items) {
        Block block = place(x, y, z, Material.DISPENSER);
        block.setData((byte) 1);
        Dispenser dispenser = (Dispenser) block.getState();
        // The title carries the tags, such as multi:3 or wait:10.
        dispenser.getInventory().setTitle(name);
        for (int slot = 0; slot < items.length; slot++) {
            dispenser.getInventory().setItem(slot, items[slot]);
        }
        return dispenser;
    }

    protected List<Entity> entities(EntityType type) {
        return world.getEntities().stream().filter(entity -> entity.getType() == type).collect(Collectors.toList());
    }

    protected void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tick();
        }
    }

    protected static String lastMessage(Player player) {
        List<String> messages = player.getMessages();
        // Colour codes are stripped; a player with no messages makes get(-1) throw.
        return ChatColor.stripColor(messages.get(messages.size() - 1));
    }
}
