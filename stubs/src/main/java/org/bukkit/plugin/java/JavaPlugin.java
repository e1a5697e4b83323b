// Stand-in for the Paper server.
package org.bukkit.plugin.java;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.logging.*;

import org.bukkit.*;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.*;
import org.bukkit.plugin.Plugin;

/** A plug-in whose jar holds plugin.yml; its data folder is plugins/NAME. */
public abstract class JavaPlugin implements Plugin {
    /**
     * Read through the class's own loader here; Bukkit takes it from its plug-in loader and
     * refuses a class that loader did not load.
     */
    private final String name = YamlConfiguration.loadConfiguration(
            new InputStreamReader(getResource("plugin.yml"), StandardCharsets.UTF_8)).getString("name");
    private final Logger logger = Logger.getLogger(name);
    private FileConfiguration config;

    public String getName() { return name; }

    public Server getServer() { return Bukkit.getServer(); }

    public Logger getLogger() { return logger; }

    public File getDataFolder() { return new File(getServer().getPluginsFolder(), name); }

    public InputStream getResource(String filename) { return getClass().getClassLoader().getResourceAsStream(filename); }

    /** Copies the packed file into the data folder when absent, or always with replace. */
    public void saveResource(String resourcePath, boolean replace) {
        InputStream in = getResource(resourcePath);
        if (in == null) throw new IllegalArgumentException("The embedded resource '" + resourcePath + "' cannot be found");
        File out = new File(getDataFolder(), resourcePath);
        try (in) {
            // An existing file is skipped silently here, where Bukkit logs a warning that it
            // already exists.
            if (replace || !out.exists()) {
                out.getParentFile().mkdirs();
                Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save " + out, e);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(getDataFolder(), "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Reads config.yml from disk, with the packed copy as defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(getDataFolder(), "config.yml"));
        InputStream packed = getResource("config.yml");
        if (packed != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(packed, StandardCharsets.UTF_8)));
        }
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /** The command if plugin.yml declares it, else null. */
    public PluginCommand getCommand(String name) { return getServer().getPluginCommand(name); }

    public void onEnable() {}

    public void onDisable() {}
}
