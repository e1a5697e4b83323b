// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public abstract class InventoryInteractEvent extends InventoryEvent implements Cancellable {
    private final HumanEntity who;
    /**
     * Plain flag; Bukkit keeps a Result, set to ALLOW on uncancel.
     */
    private boolean cancelled;

    protected InventoryInteractEvent(Inventory inventory, HumanEntity who) {
        super(inventory);
        this.who = who;
    }

    public HumanEntity getWhoClicked() { return who; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
