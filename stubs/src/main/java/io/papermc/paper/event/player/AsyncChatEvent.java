// Stand-in for the Paper server.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;

/** A chat message; the stand-in delivers it on the main thread. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Component message;
    private boolean cancelled;

    public AsyncChatEvent(Player player, Component message) {
        super(player);
        this.message = message;
    }

    public Component message() { return message; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
