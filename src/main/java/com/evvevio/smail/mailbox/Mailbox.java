package com.evvevio.smail.mailbox;

import java.time.Instant;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;

/**
 * One placed mailbox: its owner, address, barrel position, visibility and members.
 * Members keep the order they were added in, which the members menu uses for its head slots.
 */
public final class Mailbox {

    private final UUID    id;
    private final UUID    ownerUUID;
    private final String  ownerName;
    private String        address;
    private final String  worldName;
    private final int     x, y, z;
    private boolean       publiclyAccessible;
    private final Instant createdAt;
    private final int     inventorySize;

    private final Map<UUID, String> members = new LinkedHashMap<>();

    public Mailbox(UUID id, UUID ownerUUID, String ownerName, String address,
                   String worldName, int x, int y, int z,
                   boolean publiclyAccessible, Instant createdAt, int inventorySize) {
        this.id                 = id;
        this.ownerUUID          = ownerUUID;
        this.ownerName          = ownerName;
        this.address            = address;
        this.worldName          = worldName;
        this.x                  = x;
        this.y                  = y;
        this.z                  = z;
        this.publiclyAccessible = publiclyAccessible;
        this.createdAt          = createdAt;
        this.inventorySize      = inventorySize;
    }

    public UUID getId() { return id; }

    public UUID getOwnerUUID() { return ownerUUID; }

    public String getOwnerName() { return ownerName; }

    public String getAddress() { return address; }

    public void setAddress(String address) { this.address = address; }

    public String getWorldName() { return worldName; }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getZ() { return z; }

    public boolean isPubliclyAccessible() { return publiclyAccessible; }

    public void setPubliclyAccessible(boolean publiclyAccessible) { this.publiclyAccessible = publiclyAccessible; }

    public Instant getCreatedAt() { return createdAt; }

    public int getInventorySize() { return inventorySize; }

    /** Member UUID to name, in the order they were added. Read-only; use addMember and removeMember. */
    public Map<UUID, String> getMembers() { return Collections.unmodifiableMap(members); }

    public void addMember(UUID uuid, String name) { members.put(uuid, name); }

    public void removeMember(UUID uuid) { members.remove(uuid); }

    public boolean isMember(UUID uuid) { return members.containsKey(uuid); }

    /** The barrel's location, or null when its world is not loaded. */
    public Location getLocation() {
        World world = Bukkit.getWorld(worldName);
        return world == null ? null : new Location(world, x, y, z);
    }

    public String locationKey() {
        return locationKey(worldName, x, y, z);
    }

    public static String locationKey(String world, int x, int y, int z) {
        return world + ":" + x + ":" + y + ":" + z;
    }
}
