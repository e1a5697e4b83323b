package com.evvevio.smail.gui;

import com.evvevio.smail.mailbox.Mailbox;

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
