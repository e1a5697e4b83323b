// Stand-in for the Paper server.
package org.bukkit.block;

import org.bukkit.*;

public interface BlockState {
    Location getLocation();

    boolean update(boolean force, boolean applyPhysics);
}
