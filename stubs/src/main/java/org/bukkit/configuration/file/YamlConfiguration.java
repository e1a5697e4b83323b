// Stand-in for the Paper server.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    /** An empty configuration when the file is absent or unreadable. */
    public static YamlConfiguration loadConfiguration(File file) {
        // Malformed YAML throws out of here, while Bukkit logs it and returns an empty
        // configuration.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        if (new Yaml().load(reader) instanceof Map<?, ?> map) config.root = map;
        return config;
    }
}
