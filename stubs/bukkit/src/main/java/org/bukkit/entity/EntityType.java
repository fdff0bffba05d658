// Stand-in for the kinds of entities there are here.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, PRIMED_TNT, FALLING_BLOCK
}
