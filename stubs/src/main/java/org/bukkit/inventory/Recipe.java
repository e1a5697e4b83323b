// Stand-in for the Paper server.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}
