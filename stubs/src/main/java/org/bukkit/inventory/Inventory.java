// Stand-in for the Paper server.
package org.bukkit.inventory;

import java.util.HashMap;
import java.util.List;

import org.bukkit.entity.HumanEntity;

public interface Inventory {
    int getSize();

    /** The stack in the slot itself, or null. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);

    /** Tops up similar stacks to 64, then fills empty slots; returns what did not fit, by argument index. */
    HashMap<Integer, ItemStack> addItem(ItemStack... items);

    /** Returns what could not be removed, by argument index. */
    HashMap<Integer, ItemStack> removeItem(ItemStack... items);

    boolean containsAtLeast(ItemStack item, int amount);

    /** Copies of the stacks. */
    ItemStack[] getContents();

    void setContents(ItemStack[] items);

    InventoryHolder getHolder();

    /** The players who have it open. */
    List<HumanEntity> getViewers();
}
