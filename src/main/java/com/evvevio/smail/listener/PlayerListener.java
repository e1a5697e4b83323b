/*
 * Turns chat lines into answers for the prompts MailService keeps per player: a rename, a member
 * to add, or the recipient of an outgoing send. A message from a player with any prompt pending is
 * cancelled and consumed; one from a player with none passes through untouched. Pending prompts
 * are cleared on quit.
 */
package com.evvevio.smail.listener;

import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.gui.GUIManager;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.service.MailService;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;

public final class PlayerListener implements Listener {

  private final Plugin plugin;
  private final MailService mailService;
  private final GUIManager guiManager;
  private final MessageManager messages;

  public PlayerListener(Plugin plugin, MailService mailService, GUIManager guiManager,
                         MessageManager messages) {
    this.plugin = plugin;
    this.mailService = mailService;
    this.guiManager = guiManager;
    this.messages = messages;
  }

  /**
   * LOWEST priority lets this handler cancel a prompt answer before listeners at higher priorities
   * run; those that ignore cancelled events never see it.
   */
  @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
  public void onChat(AsyncChatEvent event) {
    Player player = event.getPlayer();
    // The message is reduced to plain text and trimmed, so formatting and surrounding spaces do
    // not affect the match.
    String text = PlainTextComponentSerializer.plainText()
        .serialize(event.message()).trim();

    boolean pendingRename = mailService.hasPendingRename(player.getUniqueId());
    boolean pendingOutgoing = mailService.hasPendingOutgoingSend(player.getUniqueId());
    boolean pendingMemberAdd = mailService.hasPendingMemberAdd(player.getUniqueId());

    if (!pendingRename && !pendingOutgoing && !pendingMemberAdd) return;

    event.setCancelled(true);

    // "cancel" in any letter case ends one prompt. If several are pending, rename goes first, then
    // member add, then the outgoing send, the same order used for answers below.
    if ("cancel".equalsIgnoreCase(text)) {
      if (pendingRename) {
        mailService.cancelPendingRename(player.getUniqueId());
        messages.send(player, "rename-cancelled");
      } else if (pendingMemberAdd) {
        mailService.cancelMemberAdd(player.getUniqueId());
        messages.send(player, "member-add-cancelled");
      } else {
        mailService.cancelOutgoingSend(player.getUniqueId());
        messages.send(player, "outgoing-send-cancelled");
      }
      return;
    }

    if (pendingRename) {
      mailService.submitRename(player, text);
    } else if (pendingMemberAdd) {
      mailService.submitMemberAdd(player, text);
    } else {
      Mailbox target = mailService.resolveOutgoingRecipient(player, text);
      // A null recipient opens nothing, and no GUI is scheduled.
      if (target != null) {
        // AsyncChatEvent can run off the main thread, so opening the send GUI is scheduled onto
        // the server thread with runTask.
        Bukkit.getScheduler().runTask(plugin,
            () -> guiManager.openSendMailGUI(player, target, true));
      }
    }
  }

  @EventHandler(priority = EventPriority.MONITOR)
  public void onQuit(PlayerQuitEvent event) {
    mailService.cleanupPlayer(event.getPlayer().getUniqueId());
  }
}
