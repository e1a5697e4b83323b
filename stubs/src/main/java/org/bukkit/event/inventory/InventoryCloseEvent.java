// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryCloseEvent extends InventoryEvent {
    private final HumanEntity player;

    /**
     * Bukkit's takes an InventoryView, not an Inventory.
     */
    public InventoryCloseEvent(Inventory inventory, HumanEntity player) {
        super(inventory);
        this.player = player;
    }

    public HumanEntity getPlayer() { return player; }
}
