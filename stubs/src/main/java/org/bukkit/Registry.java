// Stand-in for the Paper server.
package org.bukkit;

import java.util.Arrays;

public interface Registry<T extends Keyed> {
    Registry<Sound> SOUNDS = key -> Arrays.stream(Sound.values())
            .filter(s -> s.getKey().equals(key)).findFirst().orElse(null);

    /** The entry with that key, or null. */
    T get(NamespacedKey key);
}
