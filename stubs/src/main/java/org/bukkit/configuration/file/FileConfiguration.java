// Stand-in for the Paper server.
package org.bukkit.configuration.file;

import java.util.*;

import org.bukkit.configuration.Configuration;

/** Values at dotted paths into nested maps; a value missing here comes from the defaults. */
public abstract class FileConfiguration implements Configuration {
    protected Map<?, ?> root = new LinkedHashMap<>();
    private FileConfiguration defaults;

    /**
     * The cast makes any other Configuration throw here, while Bukkit accepts any.
     */
    public void setDefaults(Configuration defaults) { this.defaults = (FileConfiguration) defaults; }

    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(part) : null;
        }
        return node == null && defaults != null ? defaults.get(path) : node;
    }

    public String getString(String path) { return getString(path, null); }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public int getInt(String path, int def) { return get(path) instanceof Number n ? n.intValue() : def; }

    public double getDouble(String path, double def) { return get(path) instanceof Number n ? n.doubleValue() : def; }

    public boolean getBoolean(String path, boolean def) { return get(path) instanceof Boolean b ? b : def; }

    public boolean isList(String path) { return get(path) instanceof List; }

    public List<String> getStringList(String path) {
        // Every element becomes text here, while Bukkit keeps only strings and primitive wrappers.
        return get(path) instanceof List<?> list ? list.stream().map(String::valueOf).toList() : List.of();
    }
}
