/*
 * Links the 54-slot members menu to the mailbox whose members it lists, so code holding the
 * inventory can get the mailbox back through getHolder() and refill the member heads.
 */
package com.evvevio.smail.gui;

import com.evvevio.smail.mailbox.Mailbox;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class MembersMenuHolder implements InventoryHolder {

    private final Mailbox mailbox;

    private Inventory inventory;

    public MembersMenuHolder(Mailbox mailbox) {
        this.mailbox = mailbox;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
