// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.event.*;
import org.bukkit.inventory.Inventory;

/**
 * Carries no item or initiator, unlike Bukkit's event, which has both.
 */
public class InventoryMoveItemEvent extends Event implements Cancellable {
    private final Inventory source;
    private final Inventory destination;
    private boolean cancelled;

    public InventoryMoveItemEvent(Inventory source, Inventory destination) {
        this.source = source;
        this.destination = destination;
    }

    public Inventory getSource() { return source; }

    public Inventory getDestination() { return destination; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
