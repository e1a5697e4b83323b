/*
 * Routes player input for the mailbox menus. Right-clicking a registered barrel replaces the
 * vanilla barrel screen with an owner, member or visitor menu. Clicks are dispatched by the holder
 * type of the top inventory to handlers that open further views, start chat prompts in MailService
 * or change the mailbox through MailboxManager. Menu clicks and drags are cancelled so icons
 * cannot be taken, while the send-mail view leaves its first 27 slots free. On close, unsent
 * send-mail items go back to the player and storage contents are saved asynchronously.
 */
package com.evvevio.smail.listener;

import com.evvevio.smail.SMailPlugin;
import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.gui.GUIManager;
import com.evvevio.smail.gui.MailboxMenuHolder;
import com.evvevio.smail.gui.MailboxStorageHolder;
import com.evvevio.smail.gui.MembersMenuHolder;
import com.evvevio.smail.gui.SendMailHolder;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.mailbox.MailboxManager;
import com.evvevio.smail.service.MailService;
import com.evvevio.smail.storage.MailboxItemRepository;
import com.evvevio.smail.util.ItemUtil;
import com.evvevio.smail.util.SoundUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

public final class GUIListener implements Listener {

  private final SMailPlugin plugin;
  private final GUIManager guiManager;
  private final MailboxManager mailboxManager;
  private final MailService mailService;
  private final MailboxItemRepository itemRepo;
  private final MessageManager messages;
  private final ConfigManager config;

  public GUIListener(SMailPlugin plugin, GUIManager guiManager, MailboxManager mailboxManager,
                     MailService mailService, MailboxItemRepository itemRepo,
                     MessageManager messages, ConfigManager config) {
    this.plugin = plugin;
    this.guiManager = guiManager;
    this.mailboxManager = mailboxManager;
    this.mailService = mailService;
    this.itemRepo = itemRepo;
    this.messages = messages;
    this.config = config;
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onInteractMailbox(PlayerInteractEvent event) {
    if (event.getClickedBlock() == null) return;
    if (event.getClickedBlock().getType() != Material.BARREL) return;

    // The event is cancelled for every mailbox barrel before any check, so the vanilla barrel
    // inventory never opens, even for a player who is then refused.
    mailboxManager.getMailboxFromBlock(event.getClickedBlock()).ifPresent(mailbox -> {
      event.setCancelled(true);
      Player player = event.getPlayer();

      if (!player.hasPermission("smail.use")) {
        messages.send(player, "no-permission");
        return;
      }

      boolean isOwner = mailbox.getOwnerUUID().equals(player.getUniqueId());
      boolean isMember = mailbox.isMember(player.getUniqueId());

      // Roles are tried in order: owner, then member, then visitor. An admin who is neither owner
      // nor member gets the visitor menu, even for a private mailbox.
      if (isOwner) {
        SoundUtil.playOpen(player, config);
        guiManager.openOwnerMenu(player, mailbox);
      } else if (isMember) {
        SoundUtil.playOpen(player, config);
        guiManager.openMemberMenu(player, mailbox);
      } else if (mailbox.isPubliclyAccessible() || player.hasPermission("smail.admin")) {
        SoundUtil.playOpen(player, config);
        guiManager.openVisitorMenu(player, mailbox);
      } else {
        messages.send(player, "mailbox-private");
        SoundUtil.playError(player, config);
      }
    });
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onInventoryClick(InventoryClickEvent event) {
    if (!(event.getWhoClicked() instanceof Player player)) return;
    // event.getInventory() is the top inventory, so clicks in the player's own inventory below a
    // menu are routed here too, with raw slots past the top inventory's size.
    InventoryHolder holder = event.getInventory().getHolder();

    if (holder instanceof MailboxMenuHolder menuHolder) {
      handleMenuClick(event, player, menuHolder);
    } else if (holder instanceof MembersMenuHolder membersHolder) {
      handleMembersClick(event, player, membersHolder);
    } else if (holder instanceof SendMailHolder sendHolder) {
      handleSendMailClick(event, player, sendHolder);
    } else if (holder instanceof MailboxStorageHolder storageHolder) {
      handleStorageClick(event, player, storageHolder);
    }
  }

  private void handleMenuClick(InventoryClickEvent event, Player player, MailboxMenuHolder holder) {
    // Every click is cancelled, including in the player's inventory below the menu, so no icon can
    // be taken or placed; clicks on empty slots then do nothing further.
    event.setCancelled(true);
    if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;
    Mailbox mailbox = holder.getMailbox();
    int slot = event.getRawSlot();

    // The click sound plays for any non-empty slot, even one with no action in the view's handler.
    SoundUtil.playClick(player, config);

    switch (holder.getViewType()) {
      case OWNER -> handleOwnerClick(player, mailbox, slot, event.isShiftClick());
      case MEMBER -> handleMemberMenuClick(player, mailbox, slot);
      case VISITOR -> handleVisitorClick(player, mailbox, slot);
    }
  }

  private void handleOwnerClick(Player player, Mailbox mailbox, int slot, boolean shift) {
    // Raw slots map to actions: 10 storage, 11 send to another mailbox, 12 members, 13 rename, 15
    // visibility, 16 delete; any other slot does nothing.
    switch (slot) {
      case 10 -> {
        player.closeInventory();
        guiManager.openMailboxStorage(player, mailbox);
      }
      case 11 -> {
        if (!player.hasPermission("smail.send")) {
          messages.send(player, "no-permission");
          return;
        }
        player.closeInventory();
        mailService.startOutgoingSend(player, mailbox);
      }
      case 12 -> {
        player.closeInventory();
        guiManager.openMembersMenu(player, mailbox);
      }
      case 13 -> {
        if (!player.hasPermission("smail.rename")) {
          messages.send(player, "no-permission");
          return;
        }
        player.closeInventory();
        mailService.startRename(player, mailbox);
      }
      case 15 -> {
        // The current state is read and its inverse written, then the owner menu is reopened so
        // its icons show the new state.
        boolean newState = !mailbox.isPubliclyAccessible();
        mailboxManager.setVisibility(mailbox, newState);
        player.closeInventory();
        guiManager.openOwnerMenu(player, mailbox);
        messages.send(player,
            newState ? "mailbox-toggled-public" : "mailbox-toggled-private",
            MessageManager.ph("address", mailbox.getAddress()));
      }
      case 16 -> {
        // Deletion needs a shift-click, so a plain click on the icon does nothing.
        if (!shift) return;
        // The inventory is closed on the next tick rather than inside the click handler, and
        // deleteMailbox runs 2 ticks after that close.
        Bukkit.getScheduler().runTask(plugin, () -> {
          player.closeInventory();
          Bukkit.getScheduler().runTaskLater(plugin, () -> deleteMailbox(player, mailbox), 2L);
        });
      }
    }
  }

  /**
   * With a location, the barrel's custom name is cleared, any open storage view is closed and
   * saved, stored items are dropped and the block becomes air; the record is then removed and the
   * player told in either case.
   */
  private void deleteMailbox(Player player, Mailbox mailbox) {
    Location dropLoc = mailbox.getLocation();
    if (dropLoc != null) {
      Block block = dropLoc.getBlock();

      if (block.getState() instanceof Barrel fresh) {
        fresh.customName(null);
        // update(true, false) forces the name change onto the block without applying physics.
        fresh.update(true, false);
      }

      // Any open view of the storage is closed and saved before its contents are dropped.
      MailboxStorageHolder.closeOpen(mailbox.getId());
      Map<Integer, ItemStack> stored = itemRepo.loadInventory(mailbox.getId());
      for (ItemStack item : stored.values()) {
        if (ItemUtil.isReal(item)) {
          dropLoc.getWorld().dropItemNaturally(dropLoc, item);
        }
      }

      // The barrel is removed only after its stored contents have been dropped.
      block.setType(Material.AIR);
    }

    mailboxManager.remove(mailbox, false);
    messages.send(player, "mailbox-deleted",
        MessageManager.ph("address", mailbox.getAddress()));
  }

  private void handleVisitorClick(Player player, Mailbox mailbox, int slot) {
    if (slot == 13) {
      if (!player.hasPermission("smail.send")) {
        messages.send(player, "no-permission");
        return;
      }
      player.closeInventory();
      // Visitor sends pass config.isChargeVisitors() as the third argument, where the outgoing
      // path in PlayerListener passes true.
      guiManager.openSendMailGUI(player, mailbox, config.isChargeVisitors());
    }
  }

  private void handleMemberMenuClick(Player player, Mailbox mailbox, int slot) {
    if (slot == 13) {
      player.closeInventory();
      guiManager.openMailboxStorage(player, mailbox);
    }
  }

  /**
   * Slot 45 returns to the owner menu, slot 49 starts a chat prompt to add a member, and a player
   * head in slots 0 to 44 removes that member.
   */
  private void handleMembersClick(InventoryClickEvent event, Player player,
                                   MembersMenuHolder holder) {
    event.setCancelled(true);
    if (event.getCurrentItem() == null || event.getCurrentItem().getType().isAir()) return;
    Mailbox mailbox = holder.getMailbox();
    int slot = event.getRawSlot();

    if (slot == 45) {
      SoundUtil.playClick(player, config);
      player.closeInventory();
      guiManager.openOwnerMenu(player, mailbox);
      return;
    }

    if (slot == 49) {
      SoundUtil.playClick(player, config);
      player.closeInventory();
      mailService.startMemberAdd(player, mailbox);
      return;
    }

    if (slot < 45 && event.getCurrentItem().getType() == Material.PLAYER_HEAD) {
      // The skull's slot is used as an index into the member keys in the map's iteration order, so
      // skulls must be laid out from slot 0 in that order; with members A, B, C, a click on slot 1
      // removes B. A slot past the last member does nothing.
      List<UUID> memberIds = new ArrayList<>(mailbox.getMembers().keySet());
      if (slot < memberIds.size()) {
        UUID targetUUID = memberIds.get(slot);
        // The name is read before removal so the message can still show it.
        String targetName = mailbox.getMembers().get(targetUUID);
        SoundUtil.playClick(player, config);
        mailboxManager.removeMember(mailbox, targetUUID);
        // The skulls are redrawn in the open inventory instead of reopening the menu, so slots
        // again match the member order.
        guiManager.populateMemberSkulls(event.getInventory(), mailbox);
        messages.send(player, "member-removed",
            MessageManager.ph("player", targetName),
            MessageManager.ph("address", mailbox.getAddress()));
      }
    }
  }

  /**
   * Clicks are not cancelled by default, so slots 0 to 26 and the player's own inventory stay free
   * for loading items. Slot 27 closes without sending, slot 35 sends and then closes, and slots 28
   * to 34 are locked.
   */
  private void handleSendMailClick(InventoryClickEvent event, Player player,
                                    SendMailHolder holder) {
    int rawSlot = event.getRawSlot();

    if (rawSlot == 27) {
      event.setCancelled(true);
      // Closing unsent leaves the items for onClose, which hands them back to the player.
      player.closeInventory();
      return;
    }

    if (rawSlot == 35) {
      event.setCancelled(true);
      // sendItems runs before the close, so onClose sees the holder after sending and returns
      // items only while isSent() is still false.
      mailService.sendItems(player, holder);
      player.closeInventory();
      return;
    }

    if (rawSlot >= 28 && rawSlot <= 34) {
      event.setCancelled(true);
      return;
    }
  }

  private void handleStorageClick(InventoryClickEvent event, Player player,
                                   MailboxStorageHolder holder) {
    // Barrel inventory, allow normal interaction
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onDrag(InventoryDragEvent event) {
    InventoryHolder holder = event.getInventory().getHolder();
    // Drags are blocked only in these two menus; send-mail and storage views accept drags.
    if (holder instanceof MailboxMenuHolder || holder instanceof MembersMenuHolder) {
      event.setCancelled(true);
    }
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onClose(InventoryCloseEvent event) {
    if (!(event.getPlayer() instanceof Player player)) return;
    InventoryHolder holder = event.getInventory().getHolder();

    // Each real item in slots 0 to 26 has its slot cleared first, then a copy is added to the
    // player's inventory, and what addItem cannot fit is dropped at the player's feet. With 10
    // stacks and room for 7, 3 are dropped.
    if (holder instanceof SendMailHolder sendHolder && !sendHolder.isSent()) {
      for (int i = 0; i < 27; i++) {
        ItemStack item = event.getInventory().getItem(i);
        if (ItemUtil.isReal(item)) {
          event.getInventory().setItem(i, null);
          Map<Integer, ItemStack> leftover = player.getInventory().addItem(item.clone());
          for (ItemStack overflow : leftover.values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), overflow);
          }
        }
      }
    }

    if (holder instanceof MailboxStorageHolder storageHolder) {
      // The contents and the id are read on the main thread. Only the save runs asynchronously, on
      // the database's write queue, so a later load waits for it.
      ItemStack[] contents = event.getInventory().getContents();
      // The save is keyed by the same mailbox id that the break and delete paths pass to
      // loadInventory.
      UUID mailboxId = storageHolder.getMailbox().getId();
      plugin.getDatabase().runAsync(
          () -> itemRepo.saveInventory(mailboxId, contents));
    }
  }
}
