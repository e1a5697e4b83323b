// Stand-in for the Paper server.
package org.bukkit.plugin;

import org.bukkit.event.*;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);

    void disablePlugin(Plugin plugin);
}
