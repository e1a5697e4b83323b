// Stand-in for the Paper server.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataHolder;

public interface TileState extends BlockState, PersistentDataHolder {
}
