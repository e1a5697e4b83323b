// Stand-in for the Paper server.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
}
