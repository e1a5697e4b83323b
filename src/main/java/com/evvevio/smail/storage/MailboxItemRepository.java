package com.evvevio.smail.storage;

import com.evvevio.smail.util.ItemUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

/**
 * The stored contents of each mailbox, one row per occupied slot, items as serialized bytes.
 * SQL errors are logged and never thrown.
 */
public final class MailboxItemRepository {

    private final DatabaseManager db;
    private final Logger logger;

    public MailboxItemRepository(DatabaseManager db, Logger logger) {
        this.db = db;
        this.logger = logger;
    }

    /** Slot to item, for every stored slot of the mailbox. */
    public Map<Integer, ItemStack> loadInventory(UUID mailboxId) {
        Map<Integer, ItemStack> result = new TreeMap<>();
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT slot, item FROM mailbox_items WHERE mailbox_id = ?")) {
            ps.setString(1, mailboxId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) result.put(rs.getInt(1), ItemStack.deserializeBytes(rs.getBytes(2)));
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not load mailbox items", e);
        }
        return result;
    }

    /** Replaces the stored slots of the mailbox with the real items of contents. */
    public void saveInventory(UUID mailboxId, ItemStack[] contents) {
        try (Connection c = db.getConnection()) {
            c.setAutoCommit(false);
            try (PreparedStatement del = c.prepareStatement("DELETE FROM mailbox_items WHERE mailbox_id = ?");
                 PreparedStatement ins = c.prepareStatement(
                         "INSERT INTO mailbox_items (mailbox_id, slot, item) VALUES (?, ?, ?)")) {
                del.setString(1, mailboxId.toString());
                del.executeUpdate();
                for (int slot = 0; slot < contents.length; slot++) {
                    if (!ItemUtil.isReal(contents[slot])) continue;
                    ins.setString(1, mailboxId.toString());
                    ins.setInt(2, slot);
                    ins.setBytes(3, contents[slot].serializeAsBytes());
                    ins.addBatch();
                }
                ins.executeBatch();
                c.commit();
            } catch (SQLException e) {
                c.rollback();
                throw e;
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not save mailbox items", e);
        }
    }

    /** The number of stored stacks. */
    public int countItems(UUID mailboxId) {
        try (Connection c = db.getConnection();
             PreparedStatement ps = c.prepareStatement("SELECT COUNT(*) FROM mailbox_items WHERE mailbox_id = ?")) {
            ps.setString(1, mailboxId.toString());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException e) {
            logger.log(Level.SEVERE, "Could not count mailbox items", e);
            return 0;
        }
    }
}
