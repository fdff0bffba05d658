// Stand-in for the list of an event's handlers; the stand-in's plug-in manager keeps them instead.
package org.bukkit.event;

public class HandlerList {
}
