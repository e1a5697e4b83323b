/*
 * Travels with the send inventory and carries the target mailbox and whether the send is charged,
 * both fixed at construction. The sent flag starts false, and markSent only ever sets it to true,
 * so once it is set, nothing in this class clears it.
 */
package com.evvevio.smail.gui;

import com.evvevio.smail.mailbox.Mailbox;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class SendMailHolder implements InventoryHolder {

    private final Mailbox targetMailbox;
    private final boolean chargeCost;
    private Inventory inventory;
    private boolean sent = false;

    public SendMailHolder(Mailbox targetMailbox, boolean chargeCost) {
        this.targetMailbox = targetMailbox;
        this.chargeCost = chargeCost;
    }

    public Mailbox getTargetMailbox() {
        return targetMailbox;
    }

    public boolean isChargeCost() {
        return chargeCost;
    }

    public boolean isSent() {
        return sent;
    }

    public void markSent() {
        this.sent = true;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }
}
