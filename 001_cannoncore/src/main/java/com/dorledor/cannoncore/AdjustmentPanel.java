/*
 * Draws a short horizontal pipe of a configured block at a random spot inside a panel bounded by
 * marker blocks, then reports where it starts. Callers set the Y bounds, the setting and the
 * matching X or Z bounds through the chained setters before calling adjust(). Each adjust() call
 * first turns the blocks it placed last time back to air. It then picks a new random height and
 * horizontal end, places the two ends and the run between them, and remembers those blocks for the
 * next call.
 */
package com.dorledor.cannoncore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.ConfigurationSection;

public class AdjustmentPanel {

    /**
     * Read on every adjust() for its "block" key, the material the pipe is drawn with.
     */
    private ConfigurationSection config;
    /**
     * Only stored and returned here; adjust() does not check it.
     */
    private boolean canAdjust;
    private Block minY;
    private Block maxY;
    private Block minX;
    private Block maxX;
    private Block minZ;
    private Block maxZ;
    private Setting setting;
    /**
     * Blocks placed by the previous adjust(), kept so the next call can clear them and their
     * neighbours before drawing again; null until the first call.
     */
    private Block lastX;
    private Block lastY;
    private Block lastZ;
    /**
     * Horizontal run of the last pipe; a fresh list replaces it on each adjust().
     */
    private List<Block> lastLine;
    /**
     * Incremented before any block changes, so a call that later throws is still counted.
     */
    private int adjustedAmount;
    /**
     * Random per panel and fixed for the object's lifetime.
     */
    private UUID adjustmentUUID = UUID.randomUUID();

    public Block getMaxY() {
        return maxY;
    }

    public AdjustmentPanel setMaxY(Block maxY) {
        this.maxY = maxY;
        return this;
    }

    public Block getMinY() {
        return minY;
    }

    public AdjustmentPanel setMinY(Block minY) {
        this.minY = minY;
        return this;
    }

    public Block getMinX() {
        return minX;
    }

    public AdjustmentPanel setMinX(Block minX) {
        this.minX = minX;
        return this;
    }

    public Block getMinZ() {
        return minZ;
    }

    public AdjustmentPanel setMinZ(Block minZ) {
        this.minZ = minZ;
        return this;
    }

    public Block getMaxZ() {
        return maxZ;
    }

    public AdjustmentPanel setMaxZ(Block maxZ) {
        this.maxZ = maxZ;
        return this;
    }

    public Block getMaxX() {
        return maxX;
    }

    public AdjustmentPanel setMaxX(Block maxX) {
        this.maxX = maxX;
        return this;
    }

    public Setting getSetting() {
        return setting;
    }

    public AdjustmentPanel setSetting(Setting setting) {
        this.setting = setting;
        return this;
    }

    /**
     * Only the config is set here; adjust() dereferences minY, maxY and the X or Z bounds, so they
     * must be set first.
     */
    public AdjustmentPanel(ConfigurationSection config) {
        this.config = config;
    }

    /**
     * Returns the x or z (by setting) and the y of the point two blocks under the first run block.
     * The run must hold at least one block, or get(0) throws.
     */
    public String[] adjust() {
        Material adjustmentMaterial = Material.getMaterial(config.getString("block")); // Material used to draw the pipe

        ++adjustedAmount;

        // Each end is cleared along with the block above it, matching the two blocks placed at
        // that end.
        if (lastX != null) { // Removes the old pipe end
            lastX.setType(Material.AIR);
            lastX.getLocation().add(0, 1, 0).getBlock().setType(Material.AIR);
        }

        if (lastZ != null) { // Removes the old pipe end
            lastZ.setType(Material.AIR);
            lastZ.getLocation().add(0, 1, 0).getBlock().setType(Material.AIR);
        }

        // The Y end is cleared together with the block below it.
        if (lastY != null) { // Removes the old pipe end
            lastY.setType(Material.AIR);
            lastY.getLocation().add(0, -1, 0).getBlock().setType(Material.AIR);
        }

        if (lastLine != null)
            for (Block block : lastLine) // Gets each block in the old pipe
                block.setType(Material.AIR); // Sets all of the blocks to air (i.e. get rid of them)

        lastLine = new ArrayList<>();

        // The marker blocks bounding the panel are turned to air on every call.
        minY.setType(Material.AIR); // Set the min Y to air
        maxY.setType(Material.AIR); // Set the max Y to air

        // Any setting other than X, including null, takes the Z branch.
        if (getSetting() == Setting.X) {
            maxX.setType(Material.AIR); // Set the max X to air
            minX.setType(Material.AIR); // Set the min X to air

            int lowerY = minY.getY(), upperY = maxY.getY(); // Y range of the panel
            int lowerX = minX.getX(), upperX = maxX.getX(); // X range of the panel
            // For minY at 60 and maxY at 64 this draws 60 to 64; the increment puts the Y end at
            // 61 to 65.
            int adjustedY = ThreadLocalRandom.current().nextInt(lowerY, upperY+ 1); // A random Y coordinate
            adjustedY++;

            // The Y end keeps minY's x and z; only its height changes.
            Location yLoc = minY.getLocation().clone();
            yLoc.setY(adjustedY);
            lastY = yLoc.getBlock();

            // Picks the run direction: toward larger x when maxX's x is at or below maxY's x,
            // toward smaller x otherwise.
            if (maxX.getX() <= maxY.getX()) {
                // Requires maxX's x to be at most minX's x, or nextInt throws
                // IllegalArgumentException.
                int adjustedX = ThreadLocalRandom.current().nextInt(upperX, lowerX + 1); // A random X coordinate

                Location xLoc = maxX.getLocation().clone();
                // lastX sits one below the pipe row, one past the drawn x, and on lastY's z.
                xLoc.setY(adjustedY - 1);
                xLoc.setX(adjustedX + 1);
                xLoc.setZ(lastY.getZ());
                lastX = xLoc.getBlock();

                // Steps toward larger x for as many steps as the distance to lastY. For example,
                // from x 100 to a lastY at x 105 it adds x 100 to 104, since lastY is placed
                // separately.
                for (int x = 0; x < lastX.getLocation().clone().add(0, 1, 0).distance(lastY.getLocation()); x++) { // Builds the pipe
                    lastLine.add(lastX.getLocation().clone().add(x, 1, 0).getBlock());
                    if (lastX.getLocation().clone().add(x, 1, 0).hashCode() == lastY.hashCode())
                        break;
                }
            } else {
                // Here minX's x must not exceed maxX's x.
                int adjustedX = ThreadLocalRandom.current().nextInt(lowerX, upperX + 1);

                Location xLoc = maxX.getLocation().clone();
                xLoc.setY(adjustedY - 1);
                xLoc.setX(adjustedX + 1);
                // z is not aligned to lastY here, so lastX keeps maxX's z.
                lastX = xLoc.getBlock();

                // Walks toward smaller x, stopping at the distance or at a hash match with lastY.
                for (int x = 0; x < lastX.getLocation().clone().add(0, 1, 0).distance(lastY.getLocation())
                        && lastX.getLocation().clone().add(-x, 1, 0).hashCode() != lastY.hashCode(); x++)
                    lastLine.add(lastX.getLocation().clone().add(-x, 1, 0).getBlock());
            }

            // Together these form the pipe: two stacked blocks at the start, the run, and the
            // lastY end.
            lastX.getLocation().clone().add(0, 1, 0).getBlock().setType(adjustmentMaterial);
            lastX.setType(adjustmentMaterial);
            lastY.setType(adjustmentMaterial);
            for(Block block : lastLine)
                block.setType(adjustmentMaterial);

        } else {
            maxZ.setType(Material.AIR);
            minZ.setType(Material.AIR);

            int lowerY = minY.getY(), upperY = maxY.getY();
            int lowerZ = minZ.getZ(), upperZ = maxZ.getZ();
            int adjustedY = ThreadLocalRandom.current().nextInt(lowerY, upperY + 1);
            adjustedY++;

            Location yLoc = minY.getLocation().clone();
            yLoc.setY(adjustedY);
            lastY = yLoc.getBlock();

            // Mirrors the X case with the comparison reversed: when maxZ's z exceeds maxY's, the
            // run steps toward smaller z.
            if (maxZ.getZ() > maxY.getZ()) {
                int adjustedZ = ThreadLocalRandom.current().nextInt(lowerZ, upperZ + 1);

                Location zLoc = maxZ.getLocation().clone();
                zLoc.setY(adjustedY - 1);
                // zLoc keeps maxZ's x; only y and z change.
                zLoc.setZ(adjustedZ + 1);
                lastZ = zLoc.getBlock();

                for (int z = 0; z < lastZ.getLocation().clone().add(0, 1, 0).distance(lastY.getLocation())
                        && lastZ.getLocation().clone().add(0, 1, -z).hashCode() != lastY.hashCode(); z++)
                    lastLine.add(lastZ.getLocation().clone().add(0, 1, -z).getBlock());
            } else {
                // Requires maxZ's z to be at most minZ's z, or nextInt throws.
                int adjustedZ = ThreadLocalRandom.current().nextInt(upperZ, lowerZ + 1);

                Location zLoc = maxZ.getLocation().clone();
                zLoc.setY(adjustedY - 1);
                zLoc.setZ(adjustedZ + 1);
                lastZ = zLoc.getBlock();

                for (int z = 0; z < lastZ.getLocation().clone().add(0, 1, 0).distance(lastY.getLocation())
                        && lastZ.getLocation().clone().add(0, 1, z).hashCode() != lastY.hashCode(); z++)
                    lastLine.add(lastZ.getLocation().clone().add(0, 1, z).getBlock());
            }

            // Same placement as in the X branch.
            lastZ.getLocation().clone().add(0, 1, 0).getBlock().setType(adjustmentMaterial);
            lastZ.setType(adjustmentMaterial);
            lastY.setType(adjustmentMaterial);
            for(Block block : lastLine)
                block.setType(adjustmentMaterial);
        }

        // Position two blocks below the start of the pipe
        Location belowStart = lastLine.get(0).getRelative(BlockFace.DOWN).getRelative(BlockFace.DOWN).getLocation();

        // Location coordinates are doubles. A first pipe block at x 105, y 66 yields {"105.0x",
        // "64.0y"}; a Z panel gives its z.
        return new String[]{(getSetting() == Setting.X) ? belowStart.getX() + "x" : belowStart.getZ() + "z", belowStart.getY() + "y"};
    }

    /**
     * Flag set by callers; nothing in this class reads it.
     */
    public boolean isCanAdjust() {
        return canAdjust;
    }

    public AdjustmentPanel setCanAdjust(boolean canAdjust) {
        this.canAdjust = canAdjust;
        return this;
    }

    /**
     * Number of adjust() calls made on this panel.
     */
    public int getAdjustedAmount() {
        return adjustedAmount;
    }

    public UUID getAdjustmentUUID() {
        return adjustmentUUID;
    }
}
