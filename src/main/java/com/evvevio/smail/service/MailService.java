/*
 * Moves items from a send GUI into a target mailbox's stored inventory, charges an optional
 * delivery cost, saves the result asynchronously and hands off to DeliveryService for the delayed
 * notification. It also tracks three kinds of pending chat input per player (rename, outgoing-send
 * recipient and member add) in concurrent maps keyed by player UUID. Each start method records a
 * pending entry and sends a prompt; the matching submit or resolve method removes that entry
 * first, so a prompt is answered once whether or not the input is accepted. cleanupPlayer drops
 * every pending entry for a player.
 */
package com.evvevio.smail.service;

import com.evvevio.smail.SMailPlugin;
import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.gui.MailboxStorageHolder;
import com.evvevio.smail.gui.SendMailHolder;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.mailbox.MailboxManager;
import com.evvevio.smail.storage.MailboxItemRepository;
import com.evvevio.smail.util.ItemUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * Business logic for mail movement and pending player-input states.
 */
public final class MailService {

    private final SMailPlugin     plugin;
    private final MailboxManager  mailboxManager;
    private final MailboxItemRepository itemRepo;
    private final DeliveryService deliveryService;
    private final ConfigManager   config;
    private final MessageManager  messages;

    /**
     * startedAt holds System.currentTimeMillis() at the moment the prompt was sent.
     */
    public record PendingRename(Mailbox mailbox, long startedAt) {}
    public record PendingOutgoingSend(Mailbox senderMailbox, long startedAt) {}
    public record PendingMemberAdd(Mailbox mailbox, long startedAt) {}

    /**
     * Concurrent maps, so these entries can be read and removed from threads other than the one
     * that wrote them.
     */
    private final Map<UUID, PendingRename>       pendingRenames       = new ConcurrentHashMap<>();
    private final Map<UUID, PendingOutgoingSend> pendingOutgoingSends = new ConcurrentHashMap<>();
    private final Map<UUID, PendingMemberAdd>    pendingMemberAdds    = new ConcurrentHashMap<>();

    public MailService(SMailPlugin plugin, MailboxManager mailboxManager,
                       MailboxItemRepository itemRepo, DeliveryService deliveryService,
                       ConfigManager config, MessageManager messages) {
        this.plugin          = plugin;
        this.mailboxManager  = mailboxManager;
        this.itemRepo        = itemRepo;
        this.deliveryService = deliveryService;
        this.config          = config;
        this.messages        = messages;
    }

    public boolean sendItems(Player sender, SendMailHolder holder) {
        Mailbox   target    = holder.getTargetMailbox();
        Inventory sendInv   = holder.getInventory();

        List<ItemStack> toSend = new ArrayList<>();
        // Only the first 27 slots of the send inventory are read; items are cloned so that
        // clearing those slots later does not alter the list.
        for (int i = 0; i < 27; i++) {
            ItemStack item = sendInv.getItem(i);
            if (ItemUtil.isReal(item)) {
                toSend.add(item.clone());
            }
        }

        if (toSend.isEmpty()) {
            messages.send(sender, "mail-empty");
            return false;
        }

        // An open storage view holds the latest contents, so the stored ones are not read, and the
        // send goes into it as well.
        Inventory               open     = MailboxStorageHolder.findOpen(target.getId());
        // With an open view its contents are the base and the stored map is empty; otherwise the
        // stored slots are placed into an array of the mailbox's inventory size.
        Map<Integer, ItemStack> current  = open != null ? Map.of() : itemRepo.loadInventory(target.getId());
        ItemStack[]             contents = open != null ? open.getContents() : new ItemStack[target.getInventorySize()];
        for (Map.Entry<Integer, ItemStack> entry : current.entrySet()) {
            // Stored slots at or beyond the current inventory size are dropped, for example slot
            // 30 in a 27-slot mailbox.
            if (entry.getKey() < contents.length) {
                contents[entry.getKey()] = entry.getValue();
            }
        }

        // A throwaway inventory is used to test capacity, so a failed send leaves both the mailbox
        // and the send GUI untouched.
        Inventory tempInv = Bukkit.createInventory(null, target.getInventorySize());
        tempInv.setContents(contents);

        for (ItemStack item : toSend) {
            // addItem returns the stacks that did not fit; any leftover means the whole send is
            // refused, even if earlier stacks fitted.
            if (!tempInv.addItem(item).isEmpty()) {
                messages.send(sender, "mailbox-full");
                return false;
            }
        }

        // The cost is charged only after capacity is confirmed, so a full mailbox never takes
        // payment; if charging fails the items stay in the send GUI.
        if (holder.isChargeCost() && !chargeDeliveryCost(sender)) return false;

        for (int i = 0; i < 27; i++) {
            sendInv.setItem(i, null);
        }
        holder.markSent();

        ItemStack[] finalContents = tempInv.getContents();
        UUID        targetId      = target.getId();
        // The contents array is captured before the async save, and the open view is updated with
        // the same array so viewers see the delivered items.
        plugin.getDatabase().runAsync(() -> itemRepo.saveInventory(targetId, finalContents));
        if (open != null) open.setContents(finalContents);

        // itemCount is the number of stacks sent, not the total item amount.
        deliveryService.scheduleDelivery(sender, target, toSend.size());
        messages.send(sender, "mail-sent", MessageManager.ph("address", target.getAddress()));
        return true;
    }

    public void startOutgoingSend(Player player, Mailbox senderMailbox) {
        pendingOutgoingSends.put(player.getUniqueId(),
                new PendingOutgoingSend(senderMailbox, System.currentTimeMillis()));
        messages.send(player, "outgoing-send-prompt");
    }

    public boolean hasPendingOutgoingSend(UUID playerId) {
        return pendingOutgoingSends.containsKey(playerId);
    }

    public PendingOutgoingSend getPendingOutgoingSend(UUID playerId) {
        return pendingOutgoingSends.get(playerId);
    }

    public void cancelOutgoingSend(UUID playerId) {
        pendingOutgoingSends.remove(playerId);
    }

    public Mailbox resolveOutgoingRecipient(Player player, String address) {
        // The pending entry is cleared before validation, so an invalid reply still ends the
        // prompt.
        pendingOutgoingSends.remove(player.getUniqueId());
        // Lower-cased and trimmed before validation; lookup by address ignores case anyway.
        address = address.toLowerCase().trim();

        if (!mailboxManager.isValidAddress(address)) {
            messages.send(player, "address-invalid");
            return null;
        }

        Optional<Mailbox> opt = mailboxManager.getByAddress(address);
        if (opt.isEmpty()) {
            messages.send(player, "mailbox-not-found");
            return null;
        }

        Mailbox target = opt.get();
        // A private mailbox can only be targeted by players with smail.admin.
        if (!target.isPubliclyAccessible() && !player.hasPermission("smail.admin")) {
            messages.send(player, "mailbox-private");
            return null;
        }

        return target;
    }

    public void startRename(Player player, Mailbox mailbox) {
        pendingRenames.put(player.getUniqueId(), new PendingRename(mailbox, System.currentTimeMillis()));
        messages.send(player, "rename-prompt");
    }

    public boolean hasPendingRename(UUID playerId) {
        return pendingRenames.containsKey(playerId);
    }

    public PendingRename getPendingRename(UUID playerId) {
        return pendingRenames.get(playerId);
    }

    public void cancelPendingRename(UUID playerId) {
        pendingRenames.remove(playerId);
    }

    public boolean submitRename(Player player, String newAddress) {
        PendingRename pending = pendingRenames.remove(player.getUniqueId());
        if (pending == null) return false;

        // Only trimmed; the case the player typed is kept as the new address.
        newAddress = newAddress.trim();

        if (!mailboxManager.isValidAddress(newAddress)) {
            messages.send(player, "address-invalid");
            return false;
        }
        // addressExists ignores case, and the second check lets a mailbox change only the case of
        // its own address, for example "Home" to "home".
        if (mailboxManager.addressExists(newAddress)
                && !pending.mailbox().getAddress().equalsIgnoreCase(newAddress)) {
            messages.send(player, "address-taken");
            return false;
        }

        mailboxManager.renameAddress(pending.mailbox(), newAddress);
        messages.send(player, "address-renamed", MessageManager.ph("address", newAddress));
        return true;
    }

    private boolean chargeDeliveryCost(Player player) {
        Material costItem   = config.getDeliveryCostItem();
        int      costAmount = config.getDeliveryCostAmount();

        // A null item or a non-positive amount disables the cost, and the send goes through
        // without charging.
        if (costItem == null || costAmount <= 0) return true;

        ItemStack required = new ItemStack(costItem, costAmount);
        // For example with a cost of 3 paper, containsAtLeast checks that the player's stacks of
        // paper add up to at least 3, and removeItem then takes exactly 3.
        if (!player.getInventory().containsAtLeast(required, costAmount)) {
            messages.send(player, "delivery-no-funds",
                    MessageManager.ph("amount", String.valueOf(costAmount)),
                    MessageManager.ph("item", costItem.name().toLowerCase().replace('_', ' ')));
            return false;
        }
        player.getInventory().removeItem(required);
        return true;
    }

    public void startMemberAdd(Player player, Mailbox mailbox) {
        pendingMemberAdds.put(player.getUniqueId(), new PendingMemberAdd(mailbox, System.currentTimeMillis()));
        messages.send(player, "member-add-prompt");
    }

    public boolean hasPendingMemberAdd(UUID playerId) {
        return pendingMemberAdds.containsKey(playerId);
    }

    public void cancelMemberAdd(UUID playerId) {
        pendingMemberAdds.remove(playerId);
    }

    public boolean submitMemberAdd(Player player, String targetName) {
        PendingMemberAdd pending = pendingMemberAdds.remove(player.getUniqueId());
        if (pending == null) return false;

        Mailbox mailbox = pending.mailbox();

        // The limit is checked before the name is resolved, so a full mailbox rejects even a
        // player who is already a member.
        if (mailbox.getMembers().size() >= config.getMaxMembersPerMailbox()) {
            messages.send(player, "member-limit");
            return false;
        }

        // The name is resolved through Bukkit's offline-player lookup, and the resulting UUID is
        // what is compared with the owner and the members.
        UUID targetUUID = Bukkit.getOfflinePlayer(targetName).getUniqueId();

        if (targetUUID.equals(mailbox.getOwnerUUID())) {
            messages.send(player, "member-is-owner");
            return false;
        }
        if (mailbox.isMember(targetUUID)) {
            messages.send(player, "member-already", MessageManager.ph("player", targetName));
            return false;
        }

        mailboxManager.addMember(mailbox, targetUUID, targetName);
        messages.send(player, "member-added",
                MessageManager.ph("player", targetName),
                MessageManager.ph("address", mailbox.getAddress()));
        return true;
    }

    /**
     * Clears every pending prompt for the player so that no later chat input is taken as an
     * answer.
     */
    public void cleanupPlayer(UUID playerId) {
        pendingRenames.remove(playerId);
        pendingOutgoingSends.remove(playerId);
        pendingMemberAdds.remove(playerId);
    }
}
