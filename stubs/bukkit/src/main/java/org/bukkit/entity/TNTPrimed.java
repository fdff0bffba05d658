// Stand-in for primed TNT: it remembers where it was primed and explodes when its fuse runs out,
// breaking the blocks around it that the explosion's listeners leave in its list.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ExplosionPrimeEvent;

public class TNTPrimed extends Entity {
    private final Location sourceLoc;
    private int fuseTicks = 80;

    public TNTPrimed(Location location) {
        super(EntityType.PRIMED_TNT, location);
        this.sourceLoc = location.clone();
    }

    public Location getSourceLoc() {
        return sourceLoc.clone();
    }

    @Override
    public void tick() {
        if (--fuseTicks <= 0) {
            explode();
        }
    }

    private void explode() {
        remove();
        // Nothing is read back from this event, though in Bukkit a listener may cancel it or
        // change the radius.
        Bukkit.getPluginManager().callEvent(new ExplosionPrimeEvent(this));
        List<Block> blocks = new ArrayList<>();
        Location centre = getLocation();
        // Every non-air block within two of the centre is listed, whatever its blast resistance.
        for (int dx = -2; dx <= 2; dx++) {
            for (int dy = -2; dy <= 2; dy++) {
                for (int dz = -2; dz <= 2; dz++) {
                    Block block = getWorld().getBlockAt(centre.getBlockX() + dx, centre.getBlockY() + dy, centre.getBlockZ() + dz);
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(this, blocks);
        Bukkit.getPluginManager().callEvent(event);
        for (Block block : event.blockList()) {
            block.setType(Material.AIR);
        }
    }
}
