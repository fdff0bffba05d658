/*
 * Checks the dispenser fire-rate watch. A dispenser that fires twice in quick wall-clock
 * succession alerts op players with a clickable teleport line and tells the others its chunk is
 * limited, and the limit lifts after 600 ticks. Two shots at the same moment, or from a dispenser
 * at height 0, raise nothing. The teleport subcommand is checked with and without permission.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Dispenser;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.Test;

public class CannonSpeedsTest extends ServerTest {

    /**
     * The title is the one an unnamed dispenser has, so no tag changes how it fires.
     */
    private Dispenser untagged(int x, int y, int z) {
        return dispenser(x, y, z, "container.dispenser", new ItemStack(Material.TNT, 64));
    }

    @Test
    public void aFastDispenserAlertsAndLimitsItsChunkForATime() throws Exception {
        Player unprivileged = join("Unprivileged", false);
        Dispenser dispenser = untagged(5, 64, 5);
        dispenser.dispense();
        // The gap is measured in real time, not ticks, since no tick runs between the shots; 300
        // ms shows as a rate under one second.
        Thread.sleep(300);
        dispenser.dispense();
        assertEquals(2, entities(EntityType.PRIMED_TNT).size());

        BaseComponent alert = player.getComponents().get(0);
        assertTrue(ChatColor.stripColor(alert.toPlainText()).startsWith("A dispenser at (World:world, X:5.0, Y:64.0, Z:5.0) fires every 0."));
        assertEquals("/cannoncore teleport world 5.0 64.0 5.0", alert.getClickEvent().getValue());
        assertTrue(unprivileged.getComponents().isEmpty());
        assertTrue(lastMessage(unprivileged).startsWith("The dispensers in this chunk fire too fast and are limited for "));

        entities(EntityType.PRIMED_TNT).forEach(Entity::remove);
        // Chunk 0,0 is limited, while the dispenser at x 20 lies in chunk 1,0, so of these two
        // shots only one TNT comes out.
        dispenser.dispense();
        untagged(20, 64, 5).dispense();
        assertEquals(1, entities(EntityType.PRIMED_TNT).size());
        entities(EntityType.PRIMED_TNT).forEach(Entity::remove);

        // 600 ticks, which is 30 seconds at 20 ticks a second, lift the limit.
        tick(600);
        assertEquals("The dispensers in this chunk are no longer limited", lastMessage(player));
        dispenser.dispense();
        assertEquals(1, entities(EntityType.PRIMED_TNT).size());
    }

    @Test
    public void comparatorClocksAndLowDispensersAreNotMeasured() throws Exception {
        Dispenser clock = untagged(5, 64, 5);
        Dispenser low = untagged(20, 0, 5);
        low.dispense();
        // Two shots with no pause raise no alert, nor do the two shots 300 ms apart from the
        // dispenser at height 0; all four TNT still come out.
        clock.dispense();
        clock.dispense();
        Thread.sleep(300);
        low.dispense();

        assertTrue(player.getMessages().isEmpty());
        assertEquals(4, entities(EntityType.PRIMED_TNT).size());
    }

    @Test
    public void teleportTakesThePermittedPlayerThere() {
        player.teleport(new Location(world, 0.5, 64, 0.5, 90, 10));
        player.chat("/cannoncore teleport world 10.5 70.0 -5.5");
        assertEquals("Teleported to the location", lastMessage(player));
        Location there = player.getLocation();
        assertEquals(0, there.distance(new Location(world, 10.5, 70, -5.5)), 0);
        assertEquals(90, there.getYaw(), 0);
        assertEquals(10, there.getPitch(), 0);

        player.chat("/cannoncore teleport world ten 70 5");
        assertEquals("Failed to teleport to the location", lastMessage(player));
    }

    @Test
    public void withoutThePermissionTeleportShowsTheHelp() {
        Player unprivileged = join("Unprivileged", false);
        unprivileged.chat("/cannoncore teleport world 10 70 5");
        assertEquals("CannonCore Command Usage", ChatColor.stripColor(unprivileged.getMessages().get(0)));
        assertEquals(64, unprivileged.getLocation().getY(), 0);
    }
}
