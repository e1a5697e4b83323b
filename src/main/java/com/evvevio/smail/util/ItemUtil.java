package com.evvevio.smail.util;

import org.bukkit.inventory.ItemStack;

/** Item checks shared by the listeners and services. */
public final class ItemUtil {

    private ItemUtil() {}

    /** True for an actual item: not null, not air, and an amount above 0. */
    public static boolean isReal(ItemStack item) {
        return item != null && !item.getType().isAir() && item.getAmount() > 0;
    }
}
