// Stand-in for the Paper server.
package org.bukkit.persistence;

import org.bukkit.NamespacedKey;

public interface PersistentDataContainer {
    <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value);

    /** The value, or null when absent or of another type. */
    <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type);

    <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type);

    void remove(NamespacedKey key);
}
