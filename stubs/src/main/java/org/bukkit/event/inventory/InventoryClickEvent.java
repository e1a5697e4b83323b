// Stand-in for the Paper server.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final boolean shiftClick;
    /**
     * The current item is fixed when the event is built, while Bukkit reads the clicked slot from
     * the view.
     */
    private final ItemStack current;

    public InventoryClickEvent(Inventory inventory, HumanEntity who, int rawSlot, boolean shiftClick, ItemStack current) {
        super(inventory, who);
        this.rawSlot = rawSlot;
        this.shiftClick = shiftClick;
        this.current = current;
    }

    public int getRawSlot() { return rawSlot; }

    public boolean isShiftClick() { return shiftClick; }

    public ItemStack getCurrentItem() { return current; }
}
