// Stand-in for the Paper server.
package org.bukkit.inventory;

import java.io.*;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.StandInMeta;

public class ItemStack implements Cloneable, Serializable {
    private Material type;
    private int amount;
    private StandInMeta meta = new StandInMeta();

    public ItemStack(Material type) { this(type, 1); }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }

    public int getAmount() { return amount; }

    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return !meta.equals(new StandInMeta()); }

    /** A copy; changes reach the item only through setItemMeta. */
    public ItemMeta getItemMeta() { return meta.copy(); }

    /**
     * Always true here, where Bukkit returns false for meta that does not suit the item's type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? new StandInMeta() : ((StandInMeta) itemMeta).copy();
        return true;
    }

    /** Same material and meta, whatever the amount. */
    public boolean isSimilar(ItemStack other) { return other != null && type == other.type && meta.equals(other.meta); }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta.copy();
        return copy;
    }

    /**
     * Java serialization here; Paper writes the item's NBT, so their bytes are not
     * interchangeable.
     */
    public byte[] serializeAsBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(this);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    public static ItemStack deserializeBytes(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (ItemStack) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
