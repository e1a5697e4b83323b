package com.evvevio.smail.config;

import com.evvevio.smail.SMailPlugin;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Registry;
import org.bukkit.Sound;

/**
 * Loads and provides typed access to config.yml.
 *
 * <p>All config values are read into private fields in {@link #load()}
 * and exposed through typed getters.
 */
public final class ConfigManager {

    private final SMailPlugin plugin;

    // ---- Mailbox ----
    private int mailboxDefaultSize;
    private int mailboxMaxPerPlayer;
    private int maxMembersPerMailbox;
    private int deliveryDelayTicks;
    private boolean economyEnabled;
    private double deliveryCost;
    private Material deliveryCostItem;
    private int deliveryCostAmount;
    private boolean chargeVisitors;

    // ---- Sounds ----
    private boolean soundsEnabled;
    private Sound soundOpen, soundClose, soundMailReceived, soundMailSent, soundButtonClick, soundError;

    // ---- Particles ----
    private boolean particlesEnabled;

    // ---- Recipe ----
    private boolean recipeEnabled;

    public ConfigManager(SMailPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Reads every key from config.yml, validates them, and stores the result
     * in memory. Logs a warning when the cost item or a sound is invalid and
     * falls back to its default.
     */
    public void load() {
        // saveDefaultConfig writes the bundled config.yml only when none exists. reloadConfig then
        // re-reads the disk file, so calling load() again picks up edits.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();

        // ---- Mailbox ----
        mailboxDefaultSize    = clampSize(plugin.getConfig().getInt("mailbox.default-size", 27));
        mailboxMaxPerPlayer   = plugin.getConfig().getInt("mailbox.max-per-player", 5);
        // Negative member limits are raised to 0.
        maxMembersPerMailbox  = Math.max(0, plugin.getConfig().getInt("mailbox.max-members", 20));
        // The delay is in server ticks, at 20 per second, so the default 60 is 3 seconds. Negative
        // values become 0.
        deliveryDelayTicks    = Math.max(0, plugin.getConfig().getInt("mailbox.delivery-delay", 60));

        // ---- Economy ----
        economyEnabled = plugin.getConfig().getBoolean("economy.enabled", false);
        deliveryCost   = plugin.getConfig().getDouble("economy.delivery-cost", 10);

        // ---- Item-based delivery cost ----
        String costItemName = plugin.getConfig().getString("delivery.cost-item", "deepslate_diamond_ore");
        // The name is upper-cased before lookup, so config may use lowercase names. An unknown
        // name yields null and falls through to the default below.
        deliveryCostItem = Material.matchMaterial(costItemName.toUpperCase());
        if (deliveryCostItem == null) {
            plugin.getLogger().warning("Invalid delivery.cost-item: '" + costItemName + "', defaulting to deepslate_diamond_ore.");
            deliveryCostItem = Material.DEEPSLATE_DIAMOND_ORE;
        }
        // Zero is allowed here, but negative amounts become 0.
        deliveryCostAmount = Math.max(0, plugin.getConfig().getInt("delivery.cost-amount", 1));
        chargeVisitors     = plugin.getConfig().getBoolean("delivery.charge-visitors", false);

        // ---- Sounds ----
        soundsEnabled   = plugin.getConfig().getBoolean("sounds.enabled", true);
        // A missing or blank key falls back silently. Only names that are present but unknown log
        // a warning.
        soundOpen       = resolveSound(plugin.getConfig().getString("sounds.mailbox-open"),    Sound.BLOCK_BARREL_OPEN);
        soundClose      = resolveSound(plugin.getConfig().getString("sounds.mailbox-close"),   Sound.BLOCK_BARREL_CLOSE);
        soundMailReceived = resolveSound(plugin.getConfig().getString("sounds.mail-received"), Sound.BLOCK_NOTE_BLOCK_PLING);
        soundMailSent     = resolveSound(plugin.getConfig().getString("sounds.mail-sent"),     Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
        soundButtonClick  = resolveSound(plugin.getConfig().getString("sounds.button-click"),  Sound.UI_BUTTON_CLICK);
        soundError        = resolveSound(plugin.getConfig().getString("sounds.error"),         Sound.ENTITY_VILLAGER_NO);

        // ---- Particles ----
        particlesEnabled = plugin.getConfig().getBoolean("particles.enabled", true);

        // ---- Recipe ----
        recipeEnabled = plugin.getConfig().getBoolean("recipe.enabled", true);
    }

    // ---- Private helpers ----

    /** Clamps the given size to a sensible Minecraft container range (9–54). */
    private int clampSize(int size) {
        // Range first, then round down to a whole row. For example, 30 becomes 27, 60 becomes 54,
        // 5 becomes 9 and 53 becomes 45.
        int clamped = Math.max(9, Math.min(54, size));
        return clamped - (clamped % 9);  // GUI rows are always multiples of 9
    }

    /**
     * Resolves a sound name string to a {@link Sound} via the sound registry.
     * Logs a warning and returns the fallback if the name is invalid
     * so a typo in config never crashes the plugin.
     */
    private Sound resolveSound(String name, Sound fallback) {
        if (name == null || name.isBlank()) return fallback;
        // Config names use the dotted vanilla key form, such as block.barrel.open. They are
        // lowercased, trimmed and looked up under the minecraft namespace unless they name one, so
        // enum-style names are not found here, and a name that is no valid key counts as unknown.
        NamespacedKey key = NamespacedKey.fromString(name.toLowerCase().trim());
        Sound sound = key == null ? null : Registry.SOUNDS.get(key);
        if (sound == null) {
            // The warning shows the name exactly as written in config, before lowercasing and
            // trimming.
            plugin.getLogger().warning("Unknown sound '" + name + "'. Use Minecraft format, e.g. block.barrel.open");
            return fallback;
        }
        return sound;
    }

    // ---- Typed getters (used by other services) ----

    public int getMailboxDefaultSize() { return mailboxDefaultSize; }

    public int getMailboxMaxPerPlayer() { return mailboxMaxPerPlayer; }

    public int getMaxMembersPerMailbox() { return maxMembersPerMailbox; }

    public int getDeliveryDelayTicks() { return deliveryDelayTicks; }

    public boolean isEconomyEnabled() { return economyEnabled; }

    public double getDeliveryCost() { return deliveryCost; }

    public Material getDeliveryCostItem() { return deliveryCostItem; }

    public int getDeliveryCostAmount() { return deliveryCostAmount; }

    public boolean isChargeVisitors() { return chargeVisitors; }

    public boolean isSoundsEnabled() { return soundsEnabled; }

    public boolean isParticlesEnabled() { return particlesEnabled; }

    public boolean isRecipeEnabled() { return recipeEnabled; }

    public Sound getSoundOpen() { return soundOpen; }

    public Sound getSoundClose() { return soundClose; }

    public Sound getSoundMailReceived() { return soundMailReceived; }

    public Sound getSoundMailSent() { return soundMailSent; }

    public Sound getSoundButtonClick() { return soundButtonClick; }

    public Sound getSoundError() { return soundError; }
}
