// Stand-in for the Paper server.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;

/** A right-click on a block. */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {
    private final Block clickedBlock;
    /**
     * Plain flag; Bukkit reads denied use of the clicked block.
     */
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Block clickedBlock) {
        super(player);
        this.clickedBlock = clickedBlock;
    }

    public Block getClickedBlock() { return clickedBlock; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
