// Stand-in for the Paper server.
package org.bukkit;

import java.util.*;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() { return server; }

    /**
     * This stub can replace a server that is already set, while Bukkit throws once one is set.
     */
    public static void setServer(Server server) { Bukkit.server = server; }

    public static BukkitScheduler getScheduler() { return server.getScheduler(); }

    public static Inventory createInventory(InventoryHolder owner, int size) { return server.createInventory(owner, size); }

    public static Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return server.createInventory(owner, size, title);
    }

    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static OfflinePlayer getOfflinePlayer(UUID id) { return server.getOfflinePlayer(id); }

    public static Player getPlayer(UUID id) { return server.getPlayer(id); }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static World getWorld(String name) { return server.getWorld(name); }

    public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
