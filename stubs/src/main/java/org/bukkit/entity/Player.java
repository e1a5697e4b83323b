// Stand-in for the Paper server.
package org.bukkit.entity;

import org.bukkit.*;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    void playSound(Location location, Sound sound, float volume, float pitch);
}
