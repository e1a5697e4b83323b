// Stand-in for the Paper server.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private boolean cancelled;

    /**
     * Bukkit's constructor also takes the replaced state, clicked block, build flag and hand.
     */
    public BlockPlaceEvent(Block placedBlock, ItemStack itemInHand, Player player) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = player;
    }

    public ItemStack getItemInHand() { return itemInHand; }

    public Player getPlayer() { return player; }

    public boolean isCancelled() { return cancelled; }

    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
