// Stand-in for the Paper server.
package org.bukkit.inventory;

import java.util.*;

import org.bukkit.*;

public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, ItemStack> ingredients = new HashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = key;
        this.result = result.clone();
    }

    /**
     * Rows are taken unchecked, where Bukkit demands one to three rows of equal width.
     */
    public ShapedRecipe shape(String... shape) {
        rows = shape.clone();
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, new ItemStack(ingredient));
        return this;
    }

    public String[] getShape() { return rows.clone(); }

    public Map<Character, ItemStack> getIngredientMap() { return new HashMap<>(ingredients); }

    @Override
    public ItemStack getResult() { return result.clone(); }

    @Override
    public NamespacedKey getKey() { return key; }
}
