/*
 * Listens for entity explosion events as a Bukkit listener, and its handler leaves each event
 * unchanged.
 */
package com.dorledor.cannoncore.protection_blocks;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityExplodeEvent;

public class ProtectionBlocks implements Listener {

    @EventHandler
    public void onExplosion(EntityExplodeEvent event) {
    }
}
