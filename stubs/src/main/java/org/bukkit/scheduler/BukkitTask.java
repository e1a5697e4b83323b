// Stand-in for the Paper server.
package org.bukkit.scheduler;

public interface BukkitTask {
}
