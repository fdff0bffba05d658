// Stand-in for a player: an op has every permission, and every message sent is kept to be read back.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class Player extends Entity {
    private final String name;
    private boolean op;
    private final List<String> messages = new ArrayList<>();
    private final List<BaseComponent> components = new ArrayList<>();

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
    }

    public void sendMessage(BaseComponent component) {
        components.add(component);
        messages.add(component.toLegacyText());
    }

    // Every message, the components' as their text.
    public List<String> getMessages() {
        return messages;
    }

    public List<BaseComponent> getComponents() {
        return components;
    }

    // What the player types: a command line raises PlayerCommandPreprocessEvent, and unless a
    // listener cancels it, the command runs.
    public void chat(String message) {
        if (!message.startsWith("/")) {
            return;
        }
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(this, message);
        Bukkit.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            Bukkit.getServer().dispatchCommand(this, event.getMessage().substring(1));
        }
    }
}
