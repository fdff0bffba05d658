// Stand-in for a listener of events.
package org.bukkit.event;

public interface Listener {
}
