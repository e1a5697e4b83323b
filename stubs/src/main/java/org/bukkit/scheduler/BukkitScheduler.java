// Stand-in for the Paper server.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Time moves in ticks; sync tasks run on the main thread. */
public interface BukkitScheduler {
    /** On the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay);
}
