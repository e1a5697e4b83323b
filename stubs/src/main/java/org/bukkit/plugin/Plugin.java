// Stand-in for the Paper server.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    Server getServer();

    void onEnable();

    void onDisable();
}
