/*
 * Block-powering hook chosen per server version: getInstance reflectively loads
 * power.<version>.CButton and returns a new instance, or prints the error and returns null.
 */
package com.dorledor.cannoncore;

import org.bukkit.block.Block;

public abstract class PowerableUtility {
    public abstract void handle(Block block, boolean powered, PowerType powerType);

    public static PowerableUtility getInstance() {
        try {
            Class buttonClass = Class.forName("com.dorledor.cannoncore.power." + CannonCore.get().getServerVersion() + ".CButton");
            return (PowerableUtility) buttonClass.newInstance();
        }catch (Exception ex) {
            System.err.println(ex.getLocalizedMessage());
        }
        return null;
    }
}
