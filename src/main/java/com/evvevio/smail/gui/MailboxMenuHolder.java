/*
 * Links a mailbox menu inventory to its mailbox and to the view it was built for: owner, member or
 * visitor. Anyone holding the inventory can then get both back through getHolder() and tell which
 * menu a click came from.
 */
package com.evvevio.smail.gui;

import com.evvevio.smail.mailbox.Mailbox;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class MailboxMenuHolder implements InventoryHolder {

    public enum ViewType {
        OWNER, MEMBER, VISITOR
    }

    private final Mailbox mailbox;
    private final ViewType viewType;

    /**
     * Stays null until setInventory, which GUIManager calls right after creating the inventory.
     */
    private Inventory inventory;

    public MailboxMenuHolder(Mailbox mailbox, ViewType viewType) {
        this.mailbox = mailbox;
        this.viewType = viewType;
    }

    public Mailbox getMailbox() {
        return mailbox;
    }

    public ViewType getViewType() {
        return viewType;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
