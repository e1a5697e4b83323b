// Stand-in for the Paper server.
package org.bukkit.block;

import org.bukkit.*;

public interface Block {
    Material getType();

    void setType(Material type);

    /** A snapshot; its changes reach the block only on update. */
    BlockState getState();

    Location getLocation();

    World getWorld();
}
