// Stand-in for the Paper server.
package org.bukkit.entity;

import org.bukkit.*;

public interface Entity {
    Location getLocation();

    World getWorld();
}
