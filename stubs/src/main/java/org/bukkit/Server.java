// Stand-in for the Paper server.
package org.bukkit;

import java.io.File;
import java.util.*;

import net.kyori.adventure.text.Component;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.*;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    File getPluginsFolder();

    PluginCommand getPluginCommand(String name);

    boolean addRecipe(Recipe recipe);

    boolean removeRecipe(NamespacedKey key);

    Inventory createInventory(InventoryHolder owner, int size);

    Inventory createInventory(InventoryHolder owner, int size, Component title);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    World getWorld(String name);

    Collection<? extends Player> getOnlinePlayers();
}
