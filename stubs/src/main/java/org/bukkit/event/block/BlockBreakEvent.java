// Stand-in for the Paper server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/**
 * Extends BlockEvent directly, unlike Bukkit's, which adds dropped experience through
 * BlockExpEvent.
 */
public class BlockBreakEvent extends BlockEvent implements Cancellable {
    private final Player player;
    private boolean dropItems = true;
    private boolean cancelled;

    public BlockBreakEvent(Block block, Player player) {
        super(block);
        this.player = player;
    }

    public Player getPlayer() { return player; }

    public boolean isDropItems() { return dropItems; }

    public void setDropItems(boolean dropItems) { this.dropItems = dropItems; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
