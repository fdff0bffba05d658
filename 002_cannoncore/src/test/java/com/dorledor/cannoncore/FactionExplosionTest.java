/*
 * Checks that TNT primed in a faction's land breaks nothing where it explodes inside that
 * faction's land but still breaks blocks in Wilderness. TNT primed in Wilderness gets no
 * spawnedFaction mark, and with faction_no_explosions off the faction's land breaks as well.
 */
package com.dorledor.cannoncore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.massivecraft.factions.Board;
import com.massivecraft.factions.FLocation;
import com.massivecraft.factions.Faction;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.TNTPrimed;
import org.junit.Before;
import org.junit.Test;

public class FactionExplosionTest extends ServerTest {

    // Chunks 10,10 and 11,10 are the faction's; chunk 12,10 is Wilderness.
    @Before
    public void claim() {
        Faction faction = new Faction("Cannoneers");
        Board.getInstance().claim(new FLocation(new Location(world, 160, 64, 160)), faction);
        Board.getInstance().claim(new FLocation(new Location(world, 176, 64, 160)), faction);
    }

    // Primes TNT at one x and lets its fuse run out at another, beside a block at that x.
    private Block explode(int primedX, int explodesX) {
        Block beside = place(explodesX, 63, 160, Material.STONE);
        TNTPrimed tnt = world.addEntity(new TNTPrimed(new Location(world, primedX + 0.5, 64, 160.5)));
        // Moving the primed TNT lets the chunk where it was primed differ from the chunk where it
        // explodes.
        tnt.teleport(new Location(world, explodesX + 0.5, 64, 160.5));
        tick(80);
        return beside;
    }

    @Test
    public void tntBreaksNothingInItsOwnFactionsLand() {
        // x 165 is chunk 10 and x 180 is chunk 11, both the faction's, so the stone stays; x 200
        // is chunk 12, Wilderness, so it breaks.
        assertEquals(Material.STONE, explode(165, 180).getType());
        assertEquals(Material.AIR, explode(165, 200).getType());
    }

    @Test
    public void tntFromTheWildernessIsNotMarked() {
        place(200, 63, 160, Material.STONE);
        TNTPrimed tnt = world.addEntity(new TNTPrimed(new Location(world, 200.5, 64, 160.5)));
        tick(80);
        assertFalse(tnt.hasMetadata("spawnedFaction"));
        assertEquals(Material.AIR, world.getBlockAt(200, 63, 160).getType());
    }

    @Test
    public void withTheFeatureOffFactionsLandBreaksToo() throws Exception {
        restartWith("faction_no_explosions: true", "faction_no_explosions: false");
        // The restart makes a new world, so the claims are made again in it.
        claim();
        assertEquals(Material.AIR, explode(165, 180).getType());
    }
}
