package com.evvevio.smail.storage;

import com.evvevio.smail.SMailPlugin;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Owns the SQLite file in the plugin's data folder. Every call opens its own connection, so the
 * main thread and the write thread never share one; WAL mode and a busy timeout let them wait for
 * each other instead of failing. A connection taken off the write
 * thread waits for the queued writes first, so what it reads includes them.
 */
public final class DatabaseManager {

    private final SMailPlugin plugin;
    /** One thread, so queued writes run in the order they were submitted. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> writerThread = new Thread(r, "SMail-DB"));
    private volatile Thread writerThread;
    private String url;

    public DatabaseManager(SMailPlugin plugin) {
        this.plugin = plugin;
    }

    /** Opens the database file and creates the tables if absent. */
    public void init() throws SQLException {
        plugin.getDataFolder().mkdirs();
        url = "jdbc:sqlite:" + new File(plugin.getDataFolder(), "smail.db").getAbsolutePath();
        try (Connection connection = getConnection(); Statement st = connection.createStatement()) {
            st.execute("PRAGMA journal_mode=WAL");
            st.execute("CREATE TABLE IF NOT EXISTS mailboxes ("
                    + "id TEXT PRIMARY KEY, owner_uuid TEXT NOT NULL, owner_name TEXT NOT NULL, "
                    + "address TEXT NOT NULL, world TEXT NOT NULL, x INTEGER NOT NULL, y INTEGER NOT NULL, "
                    + "z INTEGER NOT NULL, public INTEGER NOT NULL, created_at INTEGER NOT NULL, "
                    + "inventory_size INTEGER NOT NULL)");
            st.execute("CREATE TABLE IF NOT EXISTS mailbox_members ("
                    + "mailbox_id TEXT NOT NULL, member_uuid TEXT NOT NULL, member_name TEXT NOT NULL, "
                    + "PRIMARY KEY (mailbox_id, member_uuid))");
            st.execute("CREATE TABLE IF NOT EXISTS mailbox_items ("
                    + "mailbox_id TEXT NOT NULL, slot INTEGER NOT NULL, item BLOB NOT NULL, "
                    + "PRIMARY KEY (mailbox_id, slot))");
        }
    }

    /** A new connection, after the queued writes unless called from the write thread; the caller closes it. */
    public Connection getConnection() throws SQLException {
        if (Thread.currentThread() != writerThread && !writer.isShutdown()) {
            try {
                writer.submit(() -> {}).get();
            } catch (InterruptedException | ExecutionException e) {
                throw new SQLException("Could not wait for queued writes", e);
            }
        }
        Connection connection = DriverManager.getConnection(url);
        try (Statement st = connection.createStatement()) {
            st.execute("PRAGMA busy_timeout=10000");
        }
        return connection;
    }

    /** Queues a write on the database thread. */
    public void runAsync(Runnable task) {
        writer.execute(task);
    }

    /** Finishes the queued writes, then stops the database thread. */
    public void shutdown() {
        writer.shutdown();
        try {
            if (!writer.awaitTermination(30, TimeUnit.SECONDS)) {
                plugin.getLogger().warning("Database writes did not finish in time.");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
