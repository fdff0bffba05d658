// Stand-in for whatever runs a command.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
}
