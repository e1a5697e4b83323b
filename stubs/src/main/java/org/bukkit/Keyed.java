// Stand-in for the Paper server.
package org.bukkit;

public interface Keyed {
    NamespacedKey getKey();
}
