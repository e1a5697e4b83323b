// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    /**
     * Bukkit's also needs a view, cursors and slots.
     */
    public InventoryDragEvent(Inventory inventory, HumanEntity who) { super(inventory, who); }
}
