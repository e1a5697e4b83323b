/*
 * Keeps every loaded mailbox in three in-memory indexes (by id, by block location key and by
 * lower-cased address) and answers all lookups from them without touching storage. loadAll fills
 * the indexes and attaches members at startup. Each create, remove, rename, member or visibility
 * change updates the cached object at once and queues the matching repository write through the
 * database's async runner. A barrel is linked to its mailbox by storing the mailbox UUID as a
 * string under blockKey in the barrel's persistent data container, which getMailboxFromBlock
 * resolves back through the id index.
 */
package com.evvevio.smail.mailbox;

import com.evvevio.smail.SMailPlugin;
import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.storage.MailboxRepository;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Barrel;
import org.bukkit.block.Block;
import org.bukkit.persistence.PersistentDataType;

/**
 * Central registry for all mailboxes.
 * Maintains an in-memory cache and delegates persistence to the repository.
 */
public final class MailboxManager {

    /** PDC key used to tag barrel blocks as mailboxes. */
    public static final String BLOCK_PDC_KEY = "mailbox_id";

    private final SMailPlugin    plugin;
    private final MailboxRepository repo;
    private final ConfigManager  config;
    /**
     * The same plugin-namespaced key is used to tag, read and untag barrels, so a block tagged
     * here is only recognised through this key.
     */
    private final NamespacedKey  blockKey;

    /**
     * The three maps hold the same Mailbox objects and must stay in step: cache adds to all three
     * and remove drops from all three.
     */
    private final Map<UUID, Mailbox>   byId      = new HashMap<>();
    private final Map<String, Mailbox> byLocation = new HashMap<>(); // locationKey -> mailbox
    /**
     * Keys are lower-cased addresses, so "Home" and "home" share one entry and lookups ignore
     * case.
     */
    private final Map<String, Mailbox> byAddress  = new HashMap<>(); // address    -> mailbox

    public MailboxManager(SMailPlugin plugin, MailboxRepository repo, ConfigManager config) {
        this.plugin = plugin;
        this.repo   = repo;
        this.config = config;
        this.blockKey = new NamespacedKey(plugin, BLOCK_PDC_KEY);
    }

    // -----------------------------------------------------------------------
    // Load / unload
    // -----------------------------------------------------------------------

    /** Loads all mailboxes and members from the database into the cache. */
    public void loadAll() {
        // Mailboxes are cached before members are read because member attachment finds each
        // mailbox through byId.
        List<Mailbox> all = repo.loadAll();
        for (Mailbox m : all) cache(m);

        // Load members and add them to each mailbox
        repo.loadAllMembers().forEach((mailboxId, memberMap) -> {
            Mailbox m = byId.get(mailboxId);
            // Member rows whose mailbox id was not loaded are skipped without error.
            if (m != null) memberMap.forEach(m::addMember);
        });

        plugin.getLogger().info("Loaded " + all.size() + " mailbox(es) from database.");
    }

    // -----------------------------------------------------------------------
    // CRUD
    // -----------------------------------------------------------------------

    /**
     * Creates and persists a new mailbox.
     * Tags the target location's barrel block with the mailbox UUID in PDC.
     */
    public Mailbox create(UUID ownerUUID, String ownerName, Location location) {
        // The address is generated before this mailbox is cached, so uniqueness is checked only
        // against the mailboxes already in byAddress.
        String address = generateAddress(ownerName);

        Mailbox mailbox = new Mailbox(
                UUID.randomUUID(),
                ownerUUID,
                ownerName,
                address,
                location.getWorld().getName(),
                location.getBlockX(), location.getBlockY(), location.getBlockZ(),
                true,
                Instant.now(),
                config.getMailboxDefaultSize());

        // The save is only queued; the mailbox is cached right away, so it can be found by id,
        // location or address before the write finishes.
        plugin.getDatabase().runAsync(() -> repo.save(mailbox));
        // If the block at the location is not a barrel, tagBlock does nothing, but the mailbox is
        // still cached and findable by location.
        tagBlock(location.getBlock(), mailbox.getId());
        cache(mailbox);

        return mailbox;
    }

    /**
     * Deletes a mailbox and untags its physical block.
     */
    public void remove(Mailbox mailbox) {
        remove(mailbox, true);
    }

    /**
     * Deletes a mailbox; optionally untags its physical block.
     */
    public void remove(Mailbox mailbox, boolean untagPhysicalBlock) {
        // With false the barrel keeps its tag; getMailboxFromBlock then returns empty for it,
        // because the id is no longer in byId.
        if (untagPhysicalBlock) {
            untagBlock(mailbox);
        }
        plugin.getDatabase().runAsync(() -> repo.delete(mailbox.getId()));
        byId.remove(mailbox.getId());
        byLocation.remove(mailbox.locationKey());
        // Lower-cased to match the key that cache and renameAddress store under.
        byAddress.remove(mailbox.getAddress().toLowerCase());
    }

    // -----------------------------------------------------------------------
    // Members
    // -----------------------------------------------------------------------

    public void addMember(Mailbox mailbox, UUID memberUUID, String memberName) {
        // The cached mailbox changes immediately, while the repository write runs later on the
        // async runner.
        mailbox.addMember(memberUUID, memberName);
        plugin.getDatabase().runAsync(() -> repo.addMember(mailbox.getId(), memberUUID, memberName));
    }

    public void removeMember(Mailbox mailbox, UUID memberUUID) {
        mailbox.removeMember(memberUUID);
        plugin.getDatabase().runAsync(() -> repo.removeMember(mailbox.getId(), memberUUID));
    }

    // -----------------------------------------------------------------------
    // Updates
    // -----------------------------------------------------------------------

    public void renameAddress(Mailbox mailbox, String newAddress) {
        // The old key must be removed before setAddress, since it is read from the current
        // address; this method does not check whether newAddress is taken, and a clash would
        // overwrite the other mailbox's byAddress entry.
        byAddress.remove(mailbox.getAddress().toLowerCase());
        mailbox.setAddress(newAddress);
        byAddress.put(newAddress.toLowerCase(), mailbox);
        plugin.getDatabase().runAsync(() -> repo.updateAddress(mailbox.getId(), newAddress));
    }

    public void setVisibility(Mailbox mailbox, boolean isPublic) {
        mailbox.setPubliclyAccessible(isPublic);
        plugin.getDatabase().runAsync(() -> repo.updateVisibility(mailbox.getId(), isPublic));
    }

    // -----------------------------------------------------------------------
    // Lookup
    // -----------------------------------------------------------------------

    public Optional<Mailbox> getByLocation(Location loc) {
        // Uses block coordinates, so any location inside the same block maps to the same key.
        String key = Mailbox.locationKey(
                loc.getWorld().getName(),
                loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        return Optional.ofNullable(byLocation.get(key));
    }

    public Optional<Mailbox> getByAddress(String address) {
        return Optional.ofNullable(byAddress.get(address.toLowerCase()));
    }

    public Optional<Mailbox> getById(UUID id) {
        return Optional.ofNullable(byId.get(id));
    }

    /**
     * Linear scan over every cached mailbox; an owner with none gets an empty list.
     */
    public List<Mailbox> getByOwner(UUID ownerUUID) {
        List<Mailbox> result = new ArrayList<>();
        for (Mailbox m : byId.values()) {
            if (m.getOwnerUUID().equals(ownerUUID)) result.add(m);
        }
        return result;
    }

    /** Returns the number of mailboxes owned by the given player. */
    public int countByOwner(UUID ownerUUID) {
        int count = 0;
        for (Mailbox m : byId.values()) {
            if (m.getOwnerUUID().equals(ownerUUID)) count++;
        }
        return count;
    }

    public boolean addressExists(String address) {
        return byAddress.containsKey(address.toLowerCase());
    }

    public Collection<Mailbox> getAll() {
        // Read-only but live view of byId, so later creates and removes show through it.
        return Collections.unmodifiableCollection(byId.values());
    }

    // -----------------------------------------------------------------------
    // Block tagging via PDC
    // -----------------------------------------------------------------------

    /**
     * Returns true if the given block is a registered mailbox block.
     */
    public boolean isMailboxBlock(Block block) {
        // Any string value under blockKey counts, even one that is not a valid UUID.
        if (!(block.getState() instanceof Barrel barrel)) return false;
        return barrel.getPersistentDataContainer().has(blockKey, PersistentDataType.STRING);
    }

    /** Gets the mailbox UUID stamped on the given block, or empty. */
    public Optional<UUID> getMailboxIdFromBlock(Block block) {
        if (!(block.getState() instanceof Barrel barrel)) return Optional.empty();
        String raw = barrel.getPersistentDataContainer()
                .get(blockKey, PersistentDataType.STRING);
        if (raw == null) return Optional.empty();
        try {
            // A malformed stored string yields empty instead of throwing.
            return Optional.of(UUID.fromString(raw));
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
    }

    /** Gets the mailbox associated with the given block, or empty. */
    public Optional<Mailbox> getMailboxFromBlock(Block block) {
        // A tagged barrel whose id is not cached, for example after remove without untagging,
        // yields empty.
        return getMailboxIdFromBlock(block).flatMap(this::getById);
    }

    // -----------------------------------------------------------------------
    // Helpers
    // -----------------------------------------------------------------------

    public String generateAddress(String playerName) {
        // Lower-cases first, then replaces anything outside a-z, 0-9 and _; for example "Steve.Jo"
        // becomes "steve_jo", and any non-ASCII letter becomes "_".
        String base = playerName.toLowerCase().replaceAll("[^a-z0-9_]", "_");
        // The 15-character cap applies before the prefix and suffix, so the final address can be
        // longer than 15.
        if (base.length() > 15) base = base.substring(0, 15);
        // Pad short names with a "box_" prefix
        if (base.length() < 3) base = "box_" + base;

        // Ensure uniqueness by appending a counter if needed
        String candidate = base;
        int suffix = 1;
        // If "steve" is taken this tries "steve_1", then "steve_2", and so on until a free key is
        // found.
        while (byAddress.containsKey(candidate.toLowerCase())) {
            candidate = base + "_" + suffix++;
        }
        return candidate;
    }

    /** Returns true if the address is valid (2-32 chars). */
    public boolean isValidAddress(String address) {
        // Generated addresses use only a-z, 0-9 and _, so they pass this check whenever their
        // length is between 2 and 32.
        if (address == null || address.isBlank()) return false;
        // Allows Unicode letters, digits, _, . and -
        return address.matches("[\\p{L}\\p{N}_.\\-]{2,32}");
    }

    // -----------------------------------------------------------------------
    // Private
    // -----------------------------------------------------------------------

    private void cache(Mailbox mailbox) {
        // An existing entry under the same id, location key or address is overwritten.
        byId.put(mailbox.getId(), mailbox);
        byLocation.put(mailbox.locationKey(), mailbox);
        byAddress.put(mailbox.getAddress().toLowerCase(), mailbox);
    }

    private void tagBlock(Block block, UUID mailboxId) {
        if (!(block.getState() instanceof Barrel barrel)) return;
        barrel.getPersistentDataContainer().set(blockKey, PersistentDataType.STRING, mailboxId.toString());
        // update(true, false) forces the modified state back onto the block without applying
        // physics; without it the PDC change would stay on the detached state snapshot.
        barrel.update(true, false);
    }

    private void untagBlock(Mailbox mailbox) {
        Location loc = mailbox.getLocation();
        // getLocation may return null, in which case there is no block to untag.
        if (loc == null) return;
        Block block = loc.getBlock();
        if (!(block.getState() instanceof Barrel barrel)) return;
        barrel.getPersistentDataContainer().remove(blockKey);
        barrel.update(true, false);
    }

    /** Returns the PDC key used for block tagging. */
    public NamespacedKey getBlockKey() { return blockKey; }
}
