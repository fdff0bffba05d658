// Stand-in for a plug-in.
package org.bukkit.plugin;

public interface Plugin {
}
