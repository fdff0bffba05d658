/*
 * Turns player clicks into remote controls and setup steps for TNT cannons on a Bukkit server.
 * onEnable checks whether the Factions TerritoryAccess class can be loaded, reads the server
 * implementation's package version and creates three concurrent per-player maps. It then registers
 * the commands and event handlers. Interact events record the last button or lever each player
 * powered, so /fire and /lever can power it again through a version-specific PowerableUtility.
 * Block-damage hits walk an AdjustmentPanel through its five setup steps before /autoadjust adjust
 * runs, and primed TNT is stamped with the faction tag of its chunk so that an explosion in that
 * same faction's land keeps its blocks.
 */
package com.dorledor.cannoncore;

import com.google.common.collect.MapMaker;
import com.dorledor.cannoncore.dispenser_tags.DispenserTag;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.Validate;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.block.BlockDispenseEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.material.Button;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.plugin.java.JavaPlugin;

public class CannonCore extends JavaPlugin implements Listener {

    /**
     * Last button location each player right-clicked while it ended up powered; /fire reads it and
     * drops it when the block is no longer a button.
     */
    private Map<UUID, Location> uuidBlockHashMap;
    /**
     * Last lever location each player actually toggled; /lever reads it and drops it when the
     * block is no longer a lever.
     */
    private Map<UUID, Location> uuidLeverBlockHashMap;
    /**
     * Adjustment setup per player; while an entry exists, that player's block-damage hits are
     * taken as setup steps.
     */
    private Map<UUID, AdjustmentPanel> uuidAdjustmentPanelMap;
    /**
     * Fourth dot-separated segment of the server implementation's package name, used by
     * PowerableUtility to pick a class; stays null if the reflective lookup fails.
     */
    private String serverVersion;
    /**
     * Set at the start of onEnable, so get() returns null before the plugin is enabled.
     */
    private static CannonCore instance;

    /**
     * Reflection handles are resolved on the first faction lookup and then reused; boardClass,
     * getInstance, boardInstance and getFactionAt are shared by both Factions branches, and
     * massiveFactions is fixed at enable, so only one branch ever fills them.
     */
    private Class boardClass;
    private Method getInstance;
    private Object boardInstance;
    private Method getFactionAt;
    /**
     * Location-wrapper class, used only by the branch taken when massiveFactions is false.
     */
    private Class FLocation;

    // MCORE-TYPE.
    private Class PS;
    /**
     * Static valueOf(Chunk) on PS, which builds the key passed to getFactionAt in the
     * massiveFactions branch.
     */
    private Method PSValueOf;

    /**
     * True when TerritoryAccess could be loaded at enable; selects which reflection branch
     * getFactionTag takes.
     */
    private boolean massiveFactions;

    public static CannonCore get() {
        return instance;
    }

    /**
     * Calls the server's getHandle reflectively and reads the package of the returned object; any
     * failure is only logged and leaves serverVersion null, which later makes
     * PowerableUtility.getInstance return null.
     */
    private void loadEverything() {
        try {
            Server server = Bukkit.getServer();
            Method serverHandle = server.getClass().getDeclaredMethod("getHandle");
            serverHandle.setAccessible(true);
            Object nmsServer = serverHandle.invoke(server);
            Class serverClass = nmsServer.getClass();
            String packageName = serverClass.getPackage().getName();
            String[] packageParts = packageName.split("\\.");
            // Index 3 is the fourth segment: a package "a.b.c.d.e" yields "d"; a package with
            // fewer parts throws and lands in the catch.
            serverVersion = packageParts[3];
        } catch (Exception ex) {
            getLogger().info(ex.getLocalizedMessage());
        }

        // Guava's makeMap returns concurrent maps, shared by the command executors, listeners and
        // delayed tasks.
        uuidBlockHashMap = new MapMaker().makeMap();
        uuidAdjustmentPanelMap = new MapMaker().makeMap();
        uuidLeverBlockHashMap = new MapMaker().makeMap();

        // Writes the bundled config.yml only if none exists yet, so the adjustment_panel and
        // dispenser_tags sections and the features flags can be read.
        saveDefaultConfig();
    }

    @Override
    public void onEnable() {
        // Published first, because PowerableUtility reaches this plugin through get().
        instance = this;

        try {
            // Only loadability matters here; the result selects the reflection branch in
            // getFactionTag.
            Class.forName("com.massivecraft.factions.TerritoryAccess");
            massiveFactions = true;
        } catch (ClassNotFoundException e) {
            massiveFactions = false;
        }

        // Must run before loadOtherStuff, since the executors and listeners registered there use
        // the maps it creates.
        loadEverything();
        loadOtherStuff();
    }

    private void loadOtherStuff() {
        // Subcommands are setup, reset, info and adjust, each taking exactly one argument;
        // anything else shows help, and returning true stops Bukkit from adding the usage text.
        getCommand("autoadjust").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Command only usable by players");
                return true;
            }
            assert sender instanceof Player;

            Player player = (Player) sender;

            // Setup drops any previous panel, then stores a fresh one built from the
            // adjustment_panel section; the following hits are handled by the BlockDamageEvent
            // listener.
            if (args.length == 1 && args[0].equalsIgnoreCase("setup")) {
                if (uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
                    uuidAdjustmentPanelMap.remove(player.getUniqueId());
                    player.sendMessage(ChatColor.RED + "Reset your current setup");
                }


                uuidAdjustmentPanelMap.put(player.getUniqueId(), new AdjustmentPanel(getConfig().getConfigurationSection("adjustment_panel")));
                player.sendMessage(ChatColor.GREEN + "You have entered adjustment mode, hit the block that is for min height [1/5]");
            } else if (args.length == 1 && args[0].equalsIgnoreCase("reset")) {
                if (uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
                    uuidAdjustmentPanelMap.remove(player.getUniqueId());
                    player.sendMessage(ChatColor.RED + "Reset your current setup");
                } else {
                    player.sendMessage(ChatColor.RED + "You have not adjustment setup!");
                }
            } else if (args.length == 1 && args[0].equalsIgnoreCase("info")) {
                if (uuidAdjustmentPanelMap.containsKey(player.getUniqueId())) {
                    AdjustmentPanel adjustmentPanel = uuidAdjustmentPanelMap.get(player.getUniqueId());
                    player.sendMessage(ChatColor.GREEN + "=================== ADJUSTMENT PANEL ===================");
                    player.sendMessage(ChatColor.GREEN + "Setup: " + adjustmentPanel.isCanAdjust());
                    player.sendMessage(ChatColor.GREEN + "Adjusts: " + adjustmentPanel.getAdjustedAmount());
                    player.sendMessage(ChatColor.GREEN + "AdjustmentID: " + adjustmentPanel.getAdjustmentUUID());
                    player.sendMessage(ChatColor.GREEN + "Minimum Height: " + (adjustmentPanel.getMinY() == null ? "Not Set" : "Set"));
                    player.sendMessage(ChatColor.GREEN + "Maximum Height: " + (adjustmentPanel.getMaxY() == null ? "Not Set" : "Set"));
                    // Left/right counts as set when either the X or the Z bound is set; setup step
                    // 3 fills both from the same block.
                    player.sendMessage(ChatColor.GREEN + "Minimum Left/Right: " + (adjustmentPanel.getMinX() == null && adjustmentPanel.getMinZ() == null ? "Not Set" : "Set"));
                    player.sendMessage(ChatColor.GREEN + "Maximum Left/Right: " + (adjustmentPanel.getMaxX() == null && adjustmentPanel.getMaxZ() == null ? "Not Set" : "Set"));
                    player.sendMessage(ChatColor.GREEN + "========================================================");
                } else {
                    player.sendMessage(ChatColor.RED + "You have not setup an adjustment panel");
                }
            } else if (args.length == 1 && args[0].equalsIgnoreCase("adjust")) {
                // isCanAdjust only turns true in setup step 5, so a partly set up panel cannot
                // adjust.
                if (uuidAdjustmentPanelMap.containsKey(player.getUniqueId()) && uuidAdjustmentPanelMap.get(player.getUniqueId()).isCanAdjust()) {
                    String[] coordinates = uuidAdjustmentPanelMap.get(player.getUniqueId()).adjust();
                    // The first two entries of the array returned by adjust() are shown to the
                    // player.
                    player.sendMessage(ChatColor.GREEN + "Adjusted cannon successfully [" + coordinates[0] + "] [" + coordinates[1] + "]");
                } else {
                    player.sendMessage(ChatColor.RED + "You do not meet the requirements to adjust");
                }
            } else {
                sendHelp(player);
            }

            return true;
        });


        // Each hit by a player who has a panel fills the next unset bound in order: min height,
        // max height, min X and Z together, then the max bound. The hit is cancelled so the marker
        // block is not broken. Once every step is done, no branch matches and later hits go
        // through normally.
        getServer().getPluginManager().registerEvent(BlockDamageEvent.class, this, EventPriority.LOW, (listener, rawEvent) -> {
            if (rawEvent instanceof BlockDamageEvent) {
                BlockDamageEvent event = (BlockDamageEvent) rawEvent;
                if (uuidAdjustmentPanelMap.containsKey(event.getPlayer().getUniqueId())) {
                    AdjustmentPanel adjustmentPanel = uuidAdjustmentPanelMap.get(event.getPlayer().getUniqueId());

                    if (adjustmentPanel.getMinY() == null) {
                        // The setter's return value is what gets stored back under the player's
                        // id.
                        uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMinY(event.getBlock()));
                        event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block that is max height [2/5]");
                        event.setCancelled(true);
                    } else if (adjustmentPanel.getMaxY() == null) {
                        uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxY(event.getBlock()));
                        event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block for the minimum left/right adjustment [3/5]");
                        event.setCancelled(true);
                    } else if (adjustmentPanel.getMinX() == null || adjustmentPanel.getMinZ() == null) {
                        uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMinX(event.getBlock()).setMinZ(event.getBlock()));
                        event.getPlayer().sendMessage(ChatColor.GREEN + "Now hit the block for the maximum left/right adjustment [4/5]");
                        event.setCancelled(true);
                    } else if ((adjustmentPanel.getMaxX() == null && adjustmentPanel.getMaxZ() == null)) {
                        // The axis is chosen by comparing the hit with the min block. With min at
                        // z=10, a hit at z=14 sets maxZ and Setting.Z, while a hit at z=10 sets
                        // maxX and Setting.X.
                        if (adjustmentPanel.getMinZ().getZ() != event.getBlock().getZ()) {
                            uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxZ(event.getBlock()).setCanAdjust(true).setSetting(Setting.Z));
                        } else {
                            uuidAdjustmentPanelMap.put(event.getPlayer().getUniqueId(), adjustmentPanel.setMaxX(event.getBlock()).setCanAdjust(true).setSetting(Setting.X));
                        }
                        event.getPlayer().sendMessage(ChatColor.GREEN + "All set now all you need to do is /autoadjust adjust [5/5]");
                        event.setCancelled(true);
                    }
                }
            }
        }, this);


        // Shows help to players only; returning false also makes Bukkit send the command's usage
        // text.
        getCommand("cannoncore").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player) {
                sendHelp((Player) sender);
            }

            return false;
        });

        // Any argument shows help. Otherwise the stored location must still hold a lever, and if
        // it doesn't, the entry is removed so the player has to toggle a lever again.
        getCommand("lever").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Command only usable by players");
                return true;
            }
            assert sender instanceof Player;

            Player player = (Player) sender;

            if (args.length > 0) {
                sendHelp(player);
                return true;
            } else {
                if (uuidLeverBlockHashMap.containsKey(player.getUniqueId())) {
                    Block block = uuidLeverBlockHashMap.get(player.getUniqueId()).getBlock();
                    if (block.getType() != Material.LEVER) {
                        sender.sendMessage(ChatColor.RED + "Lever is no longer usable, please replace and use it again");
                        uuidLeverBlockHashMap.remove(player.getUniqueId());
                        return true;
                    }

                    // Loads the block's chunk before asking PowerableUtility to power it.
                    block.getChunk().load();
                    sender.sendMessage(ChatColor.BLUE + "Interacted with lever!");
                    setPowered(block, true, PowerType.LEVER);
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "You need to use a lever before using this command");
                    return true;
                }
            }
        });

        // Same flow as /lever, but any material whose name contains BUTTON qualifies, and a button
        // that is still powered is refused, so its press has to end first.
        getCommand("fire").setExecutor((sender, command, label, args) -> {
            if (!(sender instanceof Player)) {
                sender.sendMessage("Command only usable by players");
                return true;
            }
            assert sender instanceof Player;

            Player player = (Player) sender;

            if (args.length > 0) {
                sendHelp(player);
                return true;
            } else {
                if (uuidBlockHashMap.containsKey(player.getUniqueId())) {
                    Block block = uuidBlockHashMap.get(player.getUniqueId()).getBlock();
                    if (!block.getType().name().contains("BUTTON")) {
                        sender.sendMessage(ChatColor.RED + "Button is no longer usable, please replace and use it again");
                        uuidBlockHashMap.remove(player.getUniqueId());
                        return true;
                    }

                    // Safe to cast only because the name check above matched a button material.
                    Button button = (Button) block.getState().getData();
                    if (button.isPowered()) {
                        sender.sendMessage(ChatColor.RED + "Button is still powered");
                        return true;
                    }

                    block.getChunk().load();
                    sender.sendMessage(ChatColor.BLUE + "Interacted with button!");
                    setPowered(block, true, PowerType.BUTTON);

                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "You need to use a button before using this command");
                    return true;
                }
            }
        });


        // Removes useItem metadata from blocks around the sender. The offsets run from -3 to 2 on
        // each axis, so 6*6*6 = 216 positions are checked. A non-player sender gets a count of 0.
        getCommand("cleardata").setExecutor((commandSender, command, label, args) -> {

            int cleared = 0;

            if (commandSender instanceof Player) {
                Player player = (Player) commandSender;

                for (int dx = -3; dx < 3; dx++) {
                    for (int dy = -3; dy < 3; dy++) {
                        for (int dz = -3; dz < 3; dz++) {
                            Location clone = player.getLocation().clone().add(dx, dy, dz);
                            if (clone.getBlock().hasMetadata("useItem")) {
                                cleared++;
                                clone.getBlock().removeMetadata("useItem", this);
                            }
                        }
                    }
                }

            }

            commandSender.sendMessage(ChatColor.GREEN + "Cleared " + cleared + " blocks in a 3x3x3 radius");

            // Returning false also makes Bukkit send the command's usage text after the count.
            return false;
        });

        // Runs at LOWEST priority; only uncancelled right-clicks on a button or a lever are
        // recorded.
        getServer().getPluginManager().registerEvent(PlayerInteractEvent.class, this, EventPriority.LOWEST, (listener, rawEvent) -> {
            if (!(rawEvent instanceof PlayerInteractEvent)) return;

            PlayerInteractEvent event = (PlayerInteractEvent) rawEvent;

            Player p = event.getPlayer();

            if (event.getClickedBlock() == null) return;

            if (event.getClickedBlock().getType().name().contains("BUTTON")) {
                if (!event.isCancelled()) {
                    if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

                    // Checks 2 ticks later, after the click has taken effect, and records the
                    // button only if it is powered then, so clicks that failed to press it are
                    // ignored.
                    Bukkit.getScheduler().runTaskLater(this, () -> {
                        if (((Button) event.getClickedBlock().getState().getData()).isPowered()) {
                            uuidBlockHashMap.put(p.getUniqueId(), event.getClickedBlock().getLocation());
                        }
                    }, 2);
                }
            } else if (event.getClickedBlock().getType() == Material.LEVER) {
                if (!event.isCancelled()) {
                    if (event.getAction() != Action.RIGHT_CLICK_BLOCK) return;

                    // The lever's data byte is captured before the click; a different byte 2 ticks
                    // later means the toggle went through, and only then is the lever recorded.
                    byte blockState = event.getClickedBlock().getState().getData().getData();
                    Bukkit.getScheduler().runTaskLater(this, () -> {
                        if (blockState != event.getClickedBlock().getState().getData().getData()) {
                            uuidLeverBlockHashMap.put(p.getUniqueId(), event.getClickedBlock().getLocation());
                        }
                    }, 2);
                }
            }
        }, this);

        // Compares the faction tag where the entity explodes with the tag stamped when it was
        // primed; on a match, blockList is emptied so no blocks are destroyed. Entities without
        // the stamp are untouched, and because the sentinel is never stamped, land without a
        // faction tag never matches.
        Bukkit.getPluginManager().registerEvent(EntityExplodeEvent.class, this, EventPriority.LOW, (listener, rawEvent) -> {
            if (!(rawEvent instanceof EntityExplodeEvent)) return;

            EntityExplodeEvent event = (EntityExplodeEvent) rawEvent;

            String tag = getFactionTag(event.getEntity().getLocation());

            if (event.getEntity().hasMetadata("spawnedFaction")) {
                if (
                        event.getEntity()
                                .getMetadata("spawnedFaction")
                                .get(0).asString().equalsIgnoreCase(tag)
                        ) {
                    event.blockList().clear();
                }
            }


        }, this);

        // Runs at HIGHEST priority, only when features.dispenser_tags is true and the dispenser
        // has no useItem metadata. When the DispenserTag built from the config section and the
        // dispensed item has tags, fire() handles the shot and the normal dispense is cancelled.
        Bukkit.getPluginManager().registerEvent(BlockDispenseEvent.class, this, EventPriority.HIGHEST, (listener, rawEvent) -> {
            if (!(rawEvent instanceof BlockDispenseEvent)) return;

            if (!getConfig().getBoolean("features.dispenser_tags")) return;

            BlockDispenseEvent event = (BlockDispenseEvent) rawEvent;

            if (event.getBlock().hasMetadata("useItem")) return;

            Block block = event.getBlock();

            if (block.getState() instanceof Dispenser) {
                Dispenser dispenser = (Dispenser) block.getState();

                DispenserTag dispenserTag = new DispenserTag(getConfig().getConfigurationSection("dispenser_tags"), dispenser, event.getItem());
                if (!dispenserTag.hasTags()) return;

                dispenserTag.fire();
                event.setCancelled(true);
            }

        }, this);


        // Only primed TNT is stamped, with the tag of the place where it was primed; that value is
        // later compared by the EntityExplodeEvent listener.
        Bukkit.getPluginManager().registerEvent(ExplosionPrimeEvent.class, this, EventPriority.LOW, (listener, rawEvent) -> {
            if (!(rawEvent instanceof ExplosionPrimeEvent)) return;

            ExplosionPrimeEvent event = (ExplosionPrimeEvent) rawEvent;

            if (event.getEntity().getType() == EntityType.PRIMED_TNT) {
                String tag = getFactionTag(event.getEntity().getLocation());

                // The sentinel (feature off, Wilderness, no Factions classes or a failed lookup)
                // leaves the TNT unstamped, so it explodes normally.
                if (tag.equalsIgnoreCase("v7SHu-&QrXm:LuZJ")) return;

                event.getEntity().setMetadata("spawnedFaction",
                        new FixedMetadataValue(this, tag)
                );
            }
        }, this);


    }

    private void sendHelp(Player player) {
        player.sendMessage(ChatColor.AQUA + "CannonCore " + ChatColor.GREEN + "Command Usage");
        player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "setup " + ChatColor.GRAY + "- Setup the adjustment");
        player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "reset " + ChatColor.GRAY + "- Reset the adjustment made");
        player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "info " + ChatColor.GRAY + "- Receive the adjustments and the data of your adjustment");
        player.sendMessage(ChatColor.RED + "/autoadjust " + ChatColor.GREEN + "adjust " + ChatColor.GRAY + "- Automatically adjust to a random location");
        player.sendMessage(ChatColor.RED + "/fire" + ChatColor.GRAY + " - Remotely click the last button you used");
        player.sendMessage(ChatColor.RED + "/lever" + ChatColor.GRAY + " - Remotely click the last lever you used");
        player.sendMessage(ChatColor.RED + "/cleardata" + ChatColor.GRAY + " - Clears surround dispenser cache data (for dev)");
    }

    /**
     * Looks up a new PowerableUtility on every call; if that lookup returns null, this call throws
     * a NullPointerException.
     */
    private void setPowered(Block block, boolean powered, PowerType powerType) {
        PowerableUtility.getInstance().handle(block, powered, powerType);
    }

    /**
     * Returns the faction tag of location, with colour codes stripped. It returns the fixed
     * sentinel string when features.faction_no_explosions is off, when the land is Wilderness,
     * when no Factions class is found, or when reflection fails.
     */
    private String getFactionTag(Location location) {
        if (!getConfig().getBoolean("features.faction_no_explosions")) return "v7SHu-&QrXm:LuZJ";

        // Everything here is done with reflection.

        if (massiveFactions) {
            // The massiveFactions branch gets the BoardColl singleton from get(), builds a PS key
            // from the chunk with valueOf, then calls getFactionAt and the faction's getName.
            if (boardClass == null) {
                try {
                    boardClass = Class.forName("com.massivecraft.factions.entity.BoardColl");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (getInstance == null) {
                getInstance = locateMethod(boardClass, "get", null);
            }

            if (boardInstance == null) {
                try {
                    boardInstance = getInstance.invoke(null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    e.printStackTrace();
                }
            }

            if (PS == null) {
                try {
                    PS = Class.forName("com.massivecraft.massivecore.ps.PS");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (PSValueOf == null) {
                PSValueOf = locateMethod(PS, "valueOf", new Class[]{Chunk.class});
            }

            Object PSInstance = null;
            try {
                // A new PS key is built on each call, because it depends on the chunk of this
                // location.
                PSInstance = PSValueOf.invoke(null, location.getChunk());
            } catch (IllegalAccessException | InvocationTargetException e) {
                e.printStackTrace();
            }

            if (getFactionAt == null) {
                getFactionAt = locateMethod(boardClass, "getFactionAt", new Class[]{PS});
            }

            try {
                Object faction = getFactionAt.invoke(boardInstance, PSInstance);

                // getName is looked up on the faction's runtime class on every call; it is not
                // cached.
                String tag = (String) faction.getClass().getMethod("getName").invoke(faction);
                tag = ChatColor.stripColor(tag);

                // Wilderness is compared after stripping colour codes and ignoring case, so
                // "&2wilderness" also maps to the sentinel.
                if (!tag.equalsIgnoreCase("Wilderness")) {
                    return tag;
                }

                return "v7SHu-&QrXm:LuZJ";
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
                return "v7SHu-&QrXm:LuZJ";
            }
        } else {
            // The other branch needs the Faction class, then calls Board.getInstance(), wraps the
            // Location in an FLocation, and reads getTag from the faction found by getFactionAt.
            // Any exception is printed and falls through to the sentinel at the end.
            try {
                try {
                    Class.forName("com.massivecraft.factions.Faction");
                } catch (ClassNotFoundException ex) {
                    return "v7SHu-&QrXm:LuZJ";
                }

                if (boardClass == null) {
                    boardClass = Class.forName("com.massivecraft.factions.Board");
                }
                if (getInstance == null) getInstance = locateMethod(boardClass, "getInstance", null);

                if (boardInstance == null) {
                    boardInstance = getInstance.invoke(null);
                }

                if (FLocation == null) {
                    FLocation = Class.forName("com.massivecraft.factions.FLocation");
                }

                // A fresh FLocation is constructed on every call, since it wraps this specific
                // location.
                Object FLocationInstance = FLocation.getConstructor(Location.class).newInstance(location);

                if (getFactionAt == null) {
                    getFactionAt = locateMethod(boardClass, "getFactionAt", new Class[]{FLocation});
                }

                Object faction = getFactionAt.invoke(boardInstance, FLocationInstance);

                String tag = (String) faction.getClass().getMethod("getTag").invoke(faction);
                tag = ChatColor.stripColor(tag);

                if (tag.equalsIgnoreCase("Wilderness")) {
                    return "v7SHu-&QrXm:LuZJ";
                }

                return tag;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return "v7SHu-&QrXm:LuZJ";
    }

    /**
     * Tries the public getMethod on the class, then on each superclass in turn, and marks the
     * found method accessible. It returns null once the hierarchy runs out, and a null params
     * array means a method with no parameters.
     */
    public Method locateMethod(Class<?> clazz, String name, Class[] params) {
        // Throws IllegalArgumentException when clazz or name is null.
        Validate.noNullElements(new Object[]{clazz, name});

        Class current = clazz;

        while (true) {
            try {
                final Method method = current.getMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (Exception e) {
                if ((current = current.getSuperclass()) == null) {
                    return null;
                }
            }
        }
    }

    /**
     * Null when the package lookup in loadEverything failed.
     */
    public String getServerVersion() {
        return serverVersion;
    }
}
