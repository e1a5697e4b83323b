// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public abstract class InventoryEvent extends Event {
    private final Inventory inventory;

    protected InventoryEvent(Inventory inventory) { this.inventory = inventory; }

    /** The open (top) inventory. */
    public Inventory getInventory() { return inventory; }
}
