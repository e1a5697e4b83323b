// Stand-in for the Paper server: a chest, block or player inventory.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.*;

final class StandInInventory implements PlayerInventory {
    private final ItemStack[] slots;
    private final Supplier<InventoryHolder> holder;
    final List<HumanEntity> viewers = new ArrayList<>();
    Component title;

    StandInInventory(int size, Component title, Supplier<InventoryHolder> holder) {
        this.slots = new ItemStack[size];
        this.title = title;
        this.holder = holder;
    }

    public int getSize() { return slots.length; }

    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) { return move(items, true); }

    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) { return move(items, false); }

    /** Adds each item, topping up similar stacks to 64 and then filling empty slots, or takes it from similar stacks. */
    private HashMap<Integer, ItemStack> move(ItemStack[] items, boolean add) {
        HashMap<Integer, ItemStack> left = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack rest = items[i].clone();
            for (int pass = add ? 0 : 1; pass < 3; pass += 2) {
                for (int j = 0; j < slots.length && rest.getAmount() > 0; j++) {
                    ItemStack s = slots[j] == null && pass == 2 ? withAmount(rest, 0) : slots[j];
                    if (s == null || !s.isSimilar(rest)) continue;
                    // Stacks cap at 64 for every material here, where Paper uses the item's own
                    // limit, such as 16 or 1.
                    int n = Math.min(rest.getAmount(), add ? 64 - s.getAmount() : s.getAmount());
                    setItem(j, withAmount(s, s.getAmount() + (add ? n : -n)));
                    rest.setAmount(rest.getAmount() - n);
                }
            }
            if (rest.getAmount() > 0) left.put(i, rest);
        }
        return left;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        int found = 0;
        for (ItemStack s : slots) {
            if (s != null && s.isSimilar(item)) found += s.getAmount();
        }
        return found >= amount;
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = slots[i] == null ? null : slots[i].clone();
        return copy;
    }

    public void setContents(ItemStack[] items) {
        // Items past the end are ignored here, where Bukkit throws for an array longer than the
        // inventory.
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public InventoryHolder getHolder() { return holder.get(); }

    public List<HumanEntity> getViewers() { return viewers; }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
