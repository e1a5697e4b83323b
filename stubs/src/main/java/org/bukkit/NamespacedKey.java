// Stand-in for the Paper server.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

public final class NamespacedKey {
    private static final String NAMESPACE = "[a-z0-9._-]+", KEY = "[a-z0-9/._-]+";
    private final String namespace;
    private final String key;

    /** Throws IllegalArgumentException when either part has a character a key may not hold. */
    public NamespacedKey(String namespace, String key) {
        if (!namespace.matches(NAMESPACE) || !key.matches(KEY)) {
            throw new IllegalArgumentException("Invalid key " + namespace + ":" + key);
        }
        this.namespace = namespace;
        this.key = key;
    }

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key);
    }

    public static NamespacedKey minecraft(String key) { return new NamespacedKey("minecraft", key); }

    /** namespace:key, or key in the minecraft namespace; null when that is no valid key. */
    public static NamespacedKey fromString(String string) {
        if (!string.matches("(" + NAMESPACE + ":)?" + KEY)) return null;
        int colon = string.indexOf(':');
        return colon < 0 ? minecraft(string) : new NamespacedKey(string.substring(0, colon), string.substring(colon + 1));
    }

    public String getKey() { return key; }

    @Override
    public String toString() { return namespace + ":" + key; }

    @Override
    public boolean equals(Object o) { return o instanceof NamespacedKey k && toString().equals(k.toString()); }

    @Override
    public int hashCode() { return toString().hashCode(); }
}
