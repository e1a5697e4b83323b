// Stand-in for the Paper server: an item's meta (name, lore, persistent data, head owner).
package standin;

import java.io.Serializable;
import java.util.*;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/** Texts are kept as JSON, so the whole meta serializes. */
public final class StandInMeta implements SkullMeta, Serializable {
    private static final GsonComponentSerializer JSON = GsonComponentSerializer.gson();
    private String name;
    private List<String> lore;
    private HashMap<String, Object> pdc = new HashMap<>();
    /**
     * Every item's meta is a SkullMeta here, so any item takes a head owner; in Paper only heads
     * do.
     */
    private UUID owner;

    /** Persistent data over a map of "namespace:key" to its value. */
    record Data(Map<String, Object> values) implements PersistentDataContainer {
        public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) { values.put(key.toString(), value); }

        public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
            Object value = values.get(key.toString());
            // A stored value of another type gives null here, where Paper's container throws
            // IllegalArgumentException.
            return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
        }

        public <P, C> boolean has(NamespacedKey key, PersistentDataType<P, C> type) { return get(key, type) != null; }

        public void remove(NamespacedKey key) { values.remove(key.toString()); }
    }

    public void displayName(Component displayName) { name = displayName == null ? null : JSON.serialize(displayName); }

    Component name() { return name == null ? null : JSON.deserialize(name); }

    public void lore(List<? extends Component> lore) { this.lore = lore == null ? null : lore.stream().map(JSON::serialize).toList(); }

    public PersistentDataContainer getPersistentDataContainer() { return new Data(pdc); }

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player == null ? null : player.getUniqueId();
        return true;
    }

    public StandInMeta copy() {
        StandInMeta copy = new StandInMeta();
        copy.name = name;
        copy.lore = lore;
        copy.pdc = new HashMap<>(pdc);
        copy.owner = owner;
        return copy;
    }

    public boolean equals(Object o) {
        return o instanceof StandInMeta m && Objects.equals(name, m.name) && Objects.equals(lore, m.lore)
                && pdc.equals(m.pdc) && Objects.equals(owner, m.owner);
    }

    public int hashCode() { return Objects.hash(name, lore, pdc, owner); }
}
