// Stand-in for the Paper server: a player who joined in offline mode, standing at 0 64 0.
package standin;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.*;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.*;

final class StandInPlayer implements Player {
    private final StandInServer server;
    private final String name;
    private final UUID id;
    final StandInInventory inventory;
    StandInInventory open;
    boolean online;

    StandInPlayer(StandInServer server, String name, UUID id) {
        this.server = server;
        this.name = name;
        this.id = id;
        // 36 slots, without the armour and off-hand slots of Paper's 41.
        this.inventory = new StandInInventory(36, Component.text("Inventory"), () -> this);
    }

    public String getName() { return name; }

    public UUID getUniqueId() { return id; }

    public boolean isOnline() { return online; }

    public boolean hasPermission(String permission) { return server.hasPermission(this, permission); }

    public void sendMessage(Component message) { server.print("[" + name + "] " + StandInServer.plain(message)); }

    public void sendActionBar(Component message) { server.print("[" + name + " actionbar] " + StandInServer.plain(message)); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("[" + name + " sound] " + sound.getKey().getKey());
    }

    public Location getLocation() { return new Location(server.world, 0, 64, 0); }

    public World getWorld() { return server.world; }

    public PlayerInventory getInventory() { return inventory; }

    public InventoryView openInventory(Inventory inv) {
        // No InventoryOpenEvent fires here, so nothing can stop the opening.
        closeInventory();
        open = (StandInInventory) inv;
        open.viewers.add(this);
        server.show(name, open);
        return () -> inv;
    }

    public void closeInventory() {
        StandInInventory closing = open;
        open = null;
        if (closing != null) {
            closing.viewers.remove(this);
            server.callEvent(new InventoryCloseEvent(closing, this));
        }
    }

    /**
     * With none open the top is this inventory, not Paper's crafting grid.
     */
    public InventoryView getOpenInventory() { return () -> open != null ? open : inventory; }
}
