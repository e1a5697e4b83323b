// Stand-in for the Paper server: the world "world", whose blocks start as AIR.
package standin;

import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

final class StandInWorld implements World {
    private final StandInServer server;
    /** "x y z" to the block there; absent means AIR. */
    final Map<String, StandInBlock.Data> blocks = new HashMap<>();

    StandInWorld(StandInServer server) { this.server = server; }

    public String getName() { return "world"; }

    public StandInBlock getBlockAt(int x, int y, int z) { return new StandInBlock(this, x, y, z); }

    /**
     * Only prints and returns a record holding the location; unlike Paper, which spawns a real
     * item entity in the world, nothing is spawned here.
     */
    public Item dropItemNaturally(Location location, ItemStack item) {
        server.print("[world] drop " + StandInServer.describe(item) + " at " + at(location));
        return new Dropped(location);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[world] sound " + sound.getKey().getKey() + " at " + at(location));
    }

    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ) {
        server.print("[world] particles " + particle.name().toLowerCase() + " x" + count + " at " + at(location));
    }

    private static String at(Location l) { return l.getBlockX() + " " + l.getBlockY() + " " + l.getBlockZ(); }

    record Dropped(Location getLocation) implements Item {
        public World getWorld() { return getLocation.getWorld(); }
    }
}
