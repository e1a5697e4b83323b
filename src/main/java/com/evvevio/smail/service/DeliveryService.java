package com.evvevio.smail.service;

import com.evvevio.smail.SMailPlugin;
import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.util.SoundUtil;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * Handles the delayed delivery notification.
 * After a configurable delay, sound and particles play at the mailbox
 * and the owner and members are notified via action-bar.
 *
 * <p>The item transfer itself is performed by {@link MailService};
 * this class only handles the scheduling of the notification.</p>
 */
public final class DeliveryService {

    private final SMailPlugin   plugin;
    private final ConfigManager config;
    private final MessageManager messages;

    public DeliveryService(SMailPlugin plugin, ConfigManager config, MessageManager messages) {
        this.plugin   = plugin;
        this.config   = config;
        this.messages = messages;
    }

    /**
     * Schedules a delivery notification after the configured delay.
     * Called by {@link MailService} right after a successful send.
     *
     * @param sender  the player who sent mail
     * @param target  the destination mailbox
     * @param itemCount number of item stacks sent
     */
    public void scheduleDelivery(Player sender, Mailbox target, int itemCount) {
        // The delay is in ticks, about 20 per second on a server at full speed.
        int delay = config.getDeliveryDelayTicks();

        // The task runs later on the main thread. It reads the address and members when it fires,
        // so a rename or member change made during the delay is reflected.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Play receive sound + particles at mailbox location
            Location loc = target.getLocation();
            // Without a location the effects are skipped, but recipients are still notified.
            if (loc != null) {
                SoundUtil.playMailReceived(loc, config);
                SoundUtil.spawnMailParticles(loc, config);
            }

            // Notify all relevant players (owner + members) who are online
            notifyRecipients(target);
        }, delay);
    }

    // -----------------------------------------------------------------------
    // Private helpers
    // -----------------------------------------------------------------------

    private void notifyRecipients(Mailbox target) {
        // Notify owner
        notifyPlayer(target.getOwnerUUID(), target.getAddress());

        // Notify members
        for (UUID memberUUID : target.getMembers().keySet()) {
            notifyPlayer(memberUUID, target.getAddress());
        }
    }

    private void notifyPlayer(UUID uuid, String address) {
        Player p = Bukkit.getPlayer(uuid);
        // Offline players are skipped and nothing is queued for them later.
        if (p == null || !p.isOnline()) return;

        messages.sendActionBar(p, "mail-received-notification",
                MessageManager.ph("address", address));

        // Play a subtle ding on the player's end too
        SoundUtil.play(p, config.getSoundMailReceived(), config);
    }
}
