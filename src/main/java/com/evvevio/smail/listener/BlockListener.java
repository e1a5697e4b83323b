/*
 * Guards the barrel blocks that serve as mailboxes. Placing a mailbox item, after permission and
 * per-owner limit checks, registers a mailbox at the barrel's location on the next tick. Breaking
 * a registered barrel is limited to its owner or an admin; it drops the stored contents plus a new
 * mailbox item before the record is removed. Item transfers by hoppers and other containers into
 * or out of a registered barrel are cancelled.
 */
package com.evvevio.smail.listener;

import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.gui.MailboxStorageHolder;
import com.evvevio.smail.item.MailboxItem;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.mailbox.MailboxManager;
import com.evvevio.smail.storage.MailboxItemRepository;
import com.evvevio.smail.util.ItemUtil;
import com.evvevio.smail.util.SoundUtil;

import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryMoveItemEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public final class BlockListener implements Listener {

  private final Plugin plugin;
  private final MailboxManager mailboxManager;
  private final MailboxItemRepository itemRepo;
  private final MailboxItem mailboxItem;
  private final MessageManager messages;
  private final ConfigManager config;

  public BlockListener(Plugin plugin, MailboxManager mailboxManager,
                        MailboxItemRepository itemRepo, MailboxItem mailboxItem,
                        MessageManager messages, ConfigManager config) {
    this.plugin = plugin;
    this.mailboxManager = mailboxManager;
    this.itemRepo = itemRepo;
    this.mailboxItem = mailboxItem;
    this.messages = messages;
    this.config = config;
  }

  @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
  public void onPlace(BlockPlaceEvent event) {
    Player player = event.getPlayer();
    ItemStack hand = event.getItemInHand();

    // Placements of anything other than the mailbox item are left alone, so an ordinary barrel is
    // never registered here.
    if (!mailboxItem.isMailboxItem(hand)) return;

    if (!player.hasPermission("smail.create")) {
      messages.send(player, "no-permission");
      event.setCancelled(true);
      return;
    }

    // A limit of 0 or below disables the cap. With a limit of 3, an owner who already has 3
    // mailboxes has the placement cancelled; with 2 it goes ahead.
    int maxPerPlayer = config.getMailboxMaxPerPlayer();
    if (maxPerPlayer > 0 && mailboxManager.countByOwner(player.getUniqueId()) >= maxPerPlayer) {
      messages.send(player, "no-permission");
      event.setCancelled(true);
      return;
    }

    Location loc = event.getBlock().getLocation();
    // Runs on the next tick, after the place event has finished. A placement cancelled after this
    // handler, or a barrel gone by then, registers no mailbox at loc.
    Bukkit.getScheduler().runTask(plugin, () -> {
      if (loc.getBlock().getType() != Material.BARREL) return;
      Mailbox mailbox = mailboxManager.create(player.getUniqueId(), player.getName(), loc);
      messages.send(player, "mailbox-placed",
          MessageManager.ph("address", mailbox.getAddress()));
      SoundUtil.playOpen(player, config);
    });
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onBreak(BlockBreakEvent event) {
    Block block = event.getBlock();
    // The cheap type check runs before the mailbox lookup, so most block breaks return at once.
    if (block.getType() != Material.BARREL) return;

    Optional<Mailbox> opt = mailboxManager.getMailboxFromBlock(block);
    if (opt.isEmpty()) return;

    Mailbox mailbox = opt.get();
    Player player = event.getPlayer();

    // Only the owner or a holder of smail.admin may break it; anyone else has the break cancelled
    // and the barrel stays.
    if (!mailbox.getOwnerUUID().equals(player.getUniqueId())
        && !player.hasPermission("smail.admin")) {
      messages.send(player, "mailbox-not-owner");
      event.setCancelled(true);
      return;
    }

    // The block's normal drops are switched off; in their place the stored items and one fresh
    // mailbox item are dropped below.
    event.setDropItems(false);

    // Offsets to the block's centre: a barrel at (10, 64, -3) drops at (10.5, 64.5, -2.5).
    Location dropLoc = block.getLocation().add(0.5, 0.5, 0.5);

    // Contents come from the repository, not from the barrel's own inventory, once any open view
    // of them is closed and saved.
    MailboxStorageHolder.closeOpen(mailbox.getId());
    Map<Integer, ItemStack> storedItems = itemRepo.loadInventory(mailbox.getId());
    // Entries that ItemUtil.isReal rejects are skipped and not dropped.
    for (ItemStack item : storedItems.values()) {
      if (ItemUtil.isReal(item)) {
        block.getWorld().dropItemNaturally(dropLoc, item);
      }
    }

    // The returned item is a plain mailbox item, so placing it again goes through onPlace and
    // registers a new mailbox.
    block.getWorld().dropItemNaturally(dropLoc, mailboxItem.create());
    // The record is removed only after the contents, which are loaded by the mailbox id, have been
    // dropped.
    mailboxManager.remove(mailbox, false);
    messages.send(player, "mailbox-broken");
    SoundUtil.playClose(player, config);
  }

  @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
  public void onInventoryMove(InventoryMoveItemEvent event) {
    // Both destination and source are checked, so a hopper can neither fill nor drain a registered
    // barrel, while barrels with no mailbox at their location are unaffected.
    if (event.getDestination().getHolder() instanceof Barrel dest) {
      if (mailboxManager.getByLocation(dest.getLocation()).isPresent()) {
        event.setCancelled(true);
        return;
      }
    }

    if (event.getSource().getHolder() instanceof Barrel src) {
      if (mailboxManager.getByLocation(src.getLocation()).isPresent()) {
        event.setCancelled(true);
      }
    }
  }
}
