package com.evvevio.smail.storage;

import com.evvevio.smail.mailbox.Mailbox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mailbox rows and their members. SQL errors are logged and never thrown.
 */
public final class MailboxRepository {

    private final DatabaseManager db;
    private final Logger logger;

    public MailboxRepository(DatabaseManager db, Logger logger) {
        this.db = db;
        this.logger = logger;
    }

    public List<Mailbox> loadAll() {
        List<Mailbox> result = new ArrayList<>();
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT * FROM mailboxes");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                result.add(new Mailbox(
                        UUID.fromString(rs.getString("id")),
                        UUID.fromString(rs.getString("owner_uuid")),
                        rs.getString("owner_name"),
                        rs.getString("address"),
                        rs.getString("world"),
                        rs.getInt("x"), rs.getInt("y"), rs.getInt("z"),
                        rs.getBoolean("public"),
                        Instant.ofEpochMilli(rs.getLong("created_at")),
                        rs.getInt("inventory_size")));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not load mailboxes", e);
        }
        return result;
    }

    /** Mailbox id to member UUID to name, members in the order they were added. */
    public Map<UUID, Map<UUID, String>> loadAllMembers() {
        Map<UUID, Map<UUID, String>> result = new HashMap<>();
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement(
                     "SELECT mailbox_id, member_uuid, member_name FROM mailbox_members ORDER BY rowid");
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                result.computeIfAbsent(UUID.fromString(rs.getString(1)), k -> new LinkedHashMap<>())
                        .put(UUID.fromString(rs.getString(2)), rs.getString(3));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not load mailbox members", e);
        }
        return result;
    }

    public void save(Mailbox m) {
        update("INSERT OR REPLACE INTO mailboxes (id, owner_uuid, owner_name, address, world, x, y, z, "
                        + "public, created_at, inventory_size) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                m.getId().toString(), m.getOwnerUUID().toString(), m.getOwnerName(), m.getAddress(),
                m.getWorldName(), m.getX(), m.getY(), m.getZ(), m.isPubliclyAccessible(),
                m.getCreatedAt().toEpochMilli(), m.getInventorySize());
    }

    /** Deletes the mailbox with its members and stored items. */
    public void delete(UUID id) {
        update("DELETE FROM mailbox_items WHERE mailbox_id = ?", id.toString());
        update("DELETE FROM mailbox_members WHERE mailbox_id = ?", id.toString());
        update("DELETE FROM mailboxes WHERE id = ?", id.toString());
    }

    public void addMember(UUID mailboxId, UUID memberUUID, String memberName) {
        update("INSERT OR REPLACE INTO mailbox_members (mailbox_id, member_uuid, member_name) VALUES (?, ?, ?)",
                mailboxId.toString(), memberUUID.toString(), memberName);
    }

    public void removeMember(UUID mailboxId, UUID memberUUID) {
        update("DELETE FROM mailbox_members WHERE mailbox_id = ? AND member_uuid = ?",
                mailboxId.toString(), memberUUID.toString());
    }

    public void updateAddress(UUID mailboxId, String address) {
        update("UPDATE mailboxes SET address = ? WHERE id = ?", address, mailboxId.toString());
    }

    public void updateVisibility(UUID mailboxId, boolean isPublic) {
        update("UPDATE mailboxes SET public = ? WHERE id = ?", isPublic, mailboxId.toString());
    }

    private void update(String sql, Object... params) {
        try (Connection c = db.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Database update failed: " + sql, e);
        }
    }
}
