// Stand-in for the Paper server: a block position, and the snapshots that getState hands out.
package standin;

import java.util.*;

import net.kyori.adventure.text.Component;

import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.inventory.Inventory;
import org.bukkit.persistence.PersistentDataContainer;

final class StandInBlock implements Block {
    /**
     * Only these three types hold an inventory here; other game containers, such as furnaces,
     * become plain blocks.
     */
    private static final Map<Material, Integer> CONTAINER_SIZES = Map.of(Material.BARREL, 27, Material.CHEST, 27, Material.HOPPER, 5);

    /** What is stored at a position: the type, persistent data, custom name and a container's inventory. */
    static final class Data {
        final Material type;
        Map<String, Object> pdc = new HashMap<>();
        final StandInInventory inventory;

        Data(Material type, StandInBlock block) {
            this.type = type;
            this.inventory = CONTAINER_SIZES.containsKey(type)
                    ? new StandInInventory(CONTAINER_SIZES.get(type), null, () -> (Container) block.getState()) : null;
            name(null);
        }

        /** A container's custom name is its inventory's title. */
        void name(Component name) {
            // An unnamed container takes its type as title, so a hopper reads Hopper where the
            // game shows Item Hopper.
            if (inventory != null) inventory.title = name != null ? name : Component.text(type.name().charAt(0) + type.name().substring(1).toLowerCase());
        }
    }

    private final StandInWorld world;
    private final int x, y, z;

    StandInBlock(StandInWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    private String key() { return x + " " + y + " " + z; }

    Data data() { return world.blocks.get(key()); }

    public Material getType() { return data() == null ? Material.AIR : data().type; }

    /** A new type replaces the block with a fresh one. */
    public void setType(Material type) {
        if (type.isAir()) world.blocks.remove(key());
        else if (type != getType()) world.blocks.put(key(), new Data(type, this));
    }

    public BlockState getState() {
        if (getType() == Material.BARREL) return new BarrelState(this);
        return CONTAINER_SIZES.containsKey(getType()) ? new ContainerState(this) : new State(this);
    }

    public Location getLocation() { return new Location(world, x, y, z); }

    public StandInWorld getWorld() { return world; }

    static class State implements BlockState {
        final StandInBlock block;
        final Material type;
        final Map<String, Object> pdc;
        Component name;

        State(StandInBlock block) {
            this.block = block;
            this.type = block.getType();
            Data data = block.data();
            this.pdc = data == null ? new HashMap<>() : new HashMap<>(data.pdc);
            this.name = data == null || data.inventory == null ? null : data.inventory.title;
        }

        public Location getLocation() { return block.getLocation(); }

        /** Writes the snapshot's data back; a changed block is replaced only when forced. */
        public boolean update(boolean force, boolean applyPhysics) {
            // applyPhysics is ignored; no neighbours are updated, unlike Bukkit.
            if (block.getType() != type) {
                if (!force) return false;
                block.setType(type);
            }
            Data data = block.data();
            if (data != null) {
                data.pdc = new HashMap<>(pdc);
                data.name(name);
            }
            return true;
        }
    }

    static class ContainerState extends State implements Container {
        ContainerState(StandInBlock block) { super(block); }

        public PersistentDataContainer getPersistentDataContainer() { return new StandInMeta.Data(pdc); }

        public void customName(Component customName) { name = customName; }

        public Inventory getInventory() { return block.data().inventory; }
    }

    static final class BarrelState extends ContainerState implements Barrel {
        BarrelState(StandInBlock block) { super(block); }
    }
}
