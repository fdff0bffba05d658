package com.dorledor.cannoncore.cannon_speeds;

import com.google.common.collect.MapMaker;
import com.dorledor.cannoncore.CannonCore;

import java.util.List;
import java.util.Map;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CannonSpeeds implements Listener {
    private Map<org.bukkit.block.Dispenser, Long> dispenserCache = new MapMaker().makeMap();
    private Map<Long, Double> chunkMap = new MapMaker().makeMap();

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        // Check if the player has the permission
        if (event.getPlayer().hasPermission(CannonCore.get().getConfig().getString("cannon_speeds.teleport-permission"))) {
            // Check if the message is the teleport command
            if (event.getMessage().startsWith("/cannoncore teleport")) {
                // Check if the world and coordinates are given
                if (event.getMessage().split(" ").length == 6) {
                    // Get the args of the command
                    String[] args = event.getMessage().split(" ");
                    // Parsing the coordinates may fail
                    try {
                        // Teleport the player to the location
                        event.getPlayer().teleport(new Location(Bukkit.getWorld(args[2]),
                                Double.parseDouble(args[3]), Double.parseDouble(args[4]), Double.parseDouble(args[5]),
                                event.getPlayer().getLocation().getYaw(), event.getPlayer().getLocation().getPitch()));
                        // Tell the player about the teleport
                        event.getPlayer().sendMessage(ChatColor.GREEN + "Teleported to the location");
                    } catch (Exception ex) {
                        // Send a message to the player
                        event.getPlayer().sendMessage(ChatColor.RED + "Failed to teleport to the location");
                    }
                    event.setCancelled(true);
                }
            }
        }
    }

    // The event to check if the dispenser fired
    @EventHandler
    public void onFire(DispenserFireEvent event) {
        // Check if the cannon speeds feature is enabled
        if (CannonCore.get().getConfig().getBoolean("features.cannon_speeds")) {
            // Check if the current cache contains the chunk
            if (chunkMap.containsKey(LongHash.toLong(event.block.getChunk()))) {
                // Cancel the event
                event.setCancelled(true);
                return;
            }

            // Skip dispensers at or below the minimum y level
            if (event.block.getY() <= CannonCore.get().getConfig().getInt("cannon_speeds.min-y-level")) {
                return;
            }

            // Get the dispenser
            org.bukkit.block.Dispenser dispenser = (org.bukkit.block.Dispenser) event.block.getState();
            // If the cache contains the dispenser
            if (dispenserCache.containsKey(dispenser)) {
                // Get the time of the last fire
                long lastFire = dispenserCache.get(dispenser);
                // The min speed
                double min_speed = CannonCore.get().getConfig().getDouble("cannon_speeds.min-speed");
                // Get the speed
                double speed = (System.currentTimeMillis() - lastFire) / 1000.0;
                // Ignore speeds at or below the comparator speed
                if (speed > CannonCore.get().getConfig().getDouble("cannon_speeds.comparartor_speed")) {
                    // Check if the speed is less than the min speed
                    if (speed < min_speed) {
                        // Alert all players with the alert permission of the speed
                        Bukkit.getOnlinePlayers().forEach(player -> {
                            // Check if the player has the permission
                            if (player.hasPermission(CannonCore.get().getConfig().getString("cannon_speeds.alert-permission"))) {
                                // Get the message from the config
                                String message = ChatColor.translateAlternateColorCodes('&',
                                        CannonCore.get().getConfig().getString("cannon_speeds.alert-message")
                                                .replace("%coords%", toString(dispenser.getLocation()))
                                                .replace("%speed%", String.valueOf(speed)));

                                // Create a textcomponent
                                TextComponent textComponent = new TextComponent(message);
                                // Add a click event
                                textComponent.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                                        "/cannoncore teleport " + dispenser.getLocation().getWorld().getName() + " " + dispenser.getLocation().getX() + " " + dispenser.getLocation().getY() + " " + dispenser.getLocation().getZ()));
                                // Add a hover event
                                textComponent.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                        new ComponentBuilder("Click to teleport to the block").create()));
                                // Send the message
                                player.sendMessage(textComponent);
                            }
                        });

                        // Add the chunk to the map
                        chunkMap.put(LongHash.toLong(dispenser.getChunk()), speed);

                        // Scale the limit time up to 30 seconds by how far the speed is below the min speed
                        double calculatedTime = (min_speed - speed) / min_speed * 30.0;

                        // Alert the entities in the chunk how long the limit lasts
                        for (Entity entity : dispenser.getChunk().getEntities()) {
                            sendList(entity, CannonCore.get().getConfig().getStringList("cannon_speeds.chunk-limited-message"),
                                    new String[]{"%time%", String.valueOf(calculatedTime)});
                        }

                        // Run a task later
                        Bukkit.getScheduler().runTaskLater(CannonCore.get(), () -> {
                            // Remove the chunk from the map
                            chunkMap.remove(LongHash.toLong(dispenser.getChunk()));

                            // Alert anyone in the chunk that the chunk limit has been removed
                            for (Entity entity : dispenser.getChunk().getEntities()) {
                                sendList(entity, CannonCore.get().getConfig().getStringList("cannon_speeds.chunk-limit-removed-message"));
                            }
                        }, (long) (calculatedTime * 20.0));
                    }
                } else {
                    return;
                }
            }

            // Put the dispenser in the cache
            dispenserCache.put(dispenser, System.currentTimeMillis());
        }
    }

    private void sendList(Entity entity, List<String> stringList, String[]... strings) {
        // Send the message to the entity
        stringList.forEach(string -> {
            // For each replacement pair
            for (String[] stringArray : strings) {
                // Replace the string
                string = string.replace(stringArray[0], stringArray[1]);
            }
            // Send the message
            entity.sendMessage(ChatColor.translateAlternateColorCodes('&', string));
        });
    }

    // Get the location as a string
    private String toString(Location location) {
        return "(World:" + location.getWorld().getName() + ", X:" + location.getX() + ", Y:" + location.getY() + ", Z:" + location.getZ() + ")";
    }
}
