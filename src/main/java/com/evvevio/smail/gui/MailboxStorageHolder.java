package com.evvevio.smail.gui;

import com.evvevio.smail.mailbox.Mailbox;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * Marks a mailbox's storage inventory, whose slots match the stored slot numbers.
 */
public final class MailboxStorageHolder implements InventoryHolder {

    private final Mailbox mailbox;
    private Inventory inventory;

    public MailboxStorageHolder(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    /** The storage inventory that a player has open for this mailbox, or null if nobody has. */
    public static Inventory findOpen(UUID mailboxId) {
        for (Player viewer : Bukkit.getOnlinePlayers()) {
            if (viewer.getOpenInventory().getTopInventory().getHolder() instanceof MailboxStorageHolder holder
                    && holder.mailbox.getId().equals(mailboxId)) {
                return holder.inventory;
            }
        }
        return null;
    }

    /** Closes every view of this mailbox's storage. Each close queues a save, which a later load waits for. */
    public static void closeOpen(UUID mailboxId) {
        Inventory open = findOpen(mailboxId);
        if (open != null) new ArrayList<>(open.getViewers()).forEach(HumanEntity::closeInventory);
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    /**
     * Call this before opening, since getInventory returns this field unchanged.
     */
    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
