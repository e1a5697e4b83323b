package com.evvevio.smail.util;

import com.evvevio.smail.config.ConfigManager;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;

/**
 * Plays the configured sounds and particles. Sounds are skipped when sounds.enabled is false, and
 * particles when particles.enabled is false.
 */
public final class SoundUtil {

    private SoundUtil() {}

    public static void playOpen(Player player, ConfigManager config) {
        play(player, config.getSoundOpen(), config);
    }

    public static void playClose(Player player, ConfigManager config) {
        play(player, config.getSoundClose(), config);
    }

    public static void playClick(Player player, ConfigManager config) {
        play(player, config.getSoundButtonClick(), config);
    }

    public static void playError(Player player, ConfigManager config) {
        play(player, config.getSoundError(), config);
    }

    /** Plays the sound to this player alone, at the player's position. */
    public static void play(Player player, Sound sound, ConfigManager config) {
        if (!config.isSoundsEnabled() || sound == null) return;
        player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
    }

    /** Plays the mail-received sound in the world at the mailbox, for everyone nearby. */
    public static void playMailReceived(Location location, ConfigManager config) {
        if (!config.isSoundsEnabled()) return;
        location.getWorld().playSound(location, config.getSoundMailReceived(), 1.0f, 1.0f);
    }

    public static void spawnMailParticles(Location location, ConfigManager config) {
        if (!config.isParticlesEnabled()) return;
        location.getWorld().spawnParticle(Particle.HAPPY_VILLAGER, location, 15, 0.3, 0.3, 0.3);
    }
}
