// Stand-in for a plug-in's main class: its commands, its data folder plugins/<name>/ and its
// config.yml there, copied from the plug-in's jar.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Serves commands and config.yml from what init receives, so init must run first; unlike Bukkit,
 * when the data folder has config.yml, getConfig takes no missing keys from the jar's copy.
 */
public abstract class JavaPlugin implements Plugin {
    private Server server;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private ClassLoader classLoader;
    private File dataFolder;
    private ConfigurationSection config;

    // Called by the server before onEnable.
    public final void init(Server server, String name, Set<String> commandNames, ClassLoader classLoader, File dataFolder) {
        this.server = server;
        this.logger = Logger.getLogger(name);
        commandNames.forEach(command -> commands.put(command, new PluginCommand()));
        this.classLoader = classLoader;
        this.dataFolder = dataFolder;
    }

    public void onEnable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    // Null for a command that plugin.yml does not declare.
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // The data folder's config.yml, or the jar's while there is none.
    public ConfigurationSection getConfig() {
        if (config == null) {
            File file = new File(dataFolder, "config.yml");
            try (InputStream in = file.exists() ? new FileInputStream(file) : classLoader.getResourceAsStream("config.yml")) {
                config = new ConfigurationSection(new Yaml().<Map<?, ?>>load(in));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }
}
