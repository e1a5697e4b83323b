/*
 * Registers one shaped crafting recipe that yields the mailbox item, and removes it again by its
 * key. mailboxRecipeKey stays null until register runs, so unregister before register does
 * nothing.
 */
package com.evvevio.smail.recipe;

import com.evvevio.smail.item.MailboxItem;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;

public final class RecipeManager {

    private final Plugin      plugin;
    private final MailboxItem mailboxItem;

    /**
     * Set by registerMailboxRecipe and read by unregister to remove the same recipe.
     */
    private NamespacedKey mailboxRecipeKey;

    public RecipeManager(Plugin plugin, MailboxItem mailboxItem) {
        this.plugin      = plugin;
        this.mailboxItem = mailboxItem;
    }

    /** Registers the plugin's crafting recipes. */
    public void register() {
        registerMailboxRecipe();
    }

    private void registerMailboxRecipe() {
        mailboxRecipeKey = new NamespacedKey(plugin, "mailbox");

        // The result stack is built once, when the recipe is registered.
        ItemStack result = mailboxItem.create();

        ShapedRecipe recipe = new ShapedRecipe(mailboxRecipeKey, result);
        // Copper ingots fill the top row and both sides of the middle row around a central barrel;
        // the bottom row is paper, redstone torch, paper.
        recipe.shape(
                "CCC",
                "CBC",
                "PRP"
        );
        recipe.setIngredient('C', Material.COPPER_INGOT);
        recipe.setIngredient('B', Material.BARREL);
        recipe.setIngredient('P', Material.PAPER);
        recipe.setIngredient('R', Material.REDSTONE_TORCH);

        plugin.getServer().addRecipe(recipe);
    }

    /** Removes the registered mailbox recipe, if any. */
    public void unregister() {
        // Guards against removing a recipe that was never registered.
        if (mailboxRecipeKey != null) {
            plugin.getServer().removeRecipe(mailboxRecipeKey);
        }
    }
}
