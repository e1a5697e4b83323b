// Stand-in for the Paper server.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private final String namespace;
    private final String key;

    public NamespacedKey(String namespace, String key) {
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && toString().equals(k.toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
