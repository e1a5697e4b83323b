// Stand-in for the Paper server.
package org.bukkit.entity;

import org.bukkit.inventory.*;

public interface HumanEntity extends Entity, InventoryHolder {
    @Override
    PlayerInventory getInventory();

    /** Closes the open inventory first, firing its close event. */
    InventoryView openInventory(Inventory inventory);

    void closeInventory();

    /** With nothing open, the top inventory is the player's own. */
    InventoryView getOpenInventory();
}
