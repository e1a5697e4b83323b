// Stand-in for the Paper server.
package org.bukkit.block;

import org.bukkit.Nameable;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends TileState, InventoryHolder, Nameable {
}
