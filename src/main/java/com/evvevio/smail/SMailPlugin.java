package com.evvevio.smail;

import com.evvevio.smail.command.SMailCommand;
import com.evvevio.smail.config.ConfigManager;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.gui.GUIManager;
import com.evvevio.smail.item.MailboxItem;
import com.evvevio.smail.listener.BlockListener;
import com.evvevio.smail.listener.GUIListener;
import com.evvevio.smail.listener.PlayerListener;
import com.evvevio.smail.mailbox.MailboxManager;
import com.evvevio.smail.recipe.RecipeManager;
import com.evvevio.smail.service.DeliveryService;
import com.evvevio.smail.service.MailService;
import com.evvevio.smail.storage.DatabaseManager;
import com.evvevio.smail.storage.MailboxItemRepository;
import com.evvevio.smail.storage.MailboxRepository;

import java.sql.SQLException;

import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * SMail — A Minecraft mailbox plugin.
 *
 * <p>This is the main plugin bootstrap class — it initialises all
 * services and wires them together in the correct dependency order.
 *
 * <p>Init order:
 * <ol>
 *   <li>ConfigManager + MessageManager (settings loaded first)</li>
 *   <li>DatabaseManager (parent object needed by all repositories)</li>
 *   <li>Repositories</li>
 *   <li>Item template</li>
 *   <li>Services (MailboxManager, DeliveryService, MailService, GUIManager)</li>
 *   <li>Recipe</li>
 *   <li>Listeners + Commands</li>
 * </ol>
 */
public final class SMailPlugin extends JavaPlugin {

    // ---- Core infrastructure ----
    private DatabaseManager database;
    private ConfigManager configManager;
    private MessageManager messageManager;

    // ---- Item template ----
    private MailboxItem mailboxItem;

    // ---- Repositories ----
    private MailboxRepository mailboxRepository;
    private MailboxItemRepository mailboxItemRepository;

    // ---- Services ----
    private MailboxManager mailboxManager;
    private DeliveryService deliveryService;
    private MailService mailService;
    private GUIManager guiManager;
    private RecipeManager recipeManager;

    /**
     * Each step below hands earlier objects to later constructors, so moving a step above the one
     * that creates its inputs passes null into it.
     */
    @Override
    public void onEnable() {
        // 1) Config — load first so other services can read settings at init time.
        configManager = new ConfigManager(this);
        configManager.load();

        // 2) Message manager — load before any service sends messages.
        messageManager = new MessageManager(this);
        messageManager.load();

        // 3) Database — must init before any repository.
        database = new DatabaseManager(this);
        // When init fails, the plugin disables itself and returns before any repository, listener
        // or command exists, so nothing can reach a half-built database.
        try {
            database.init();
        } catch (SQLException e) {
            getLogger().severe("Failed to initialise database: " + e.getMessage());
            // Disabling here runs onDisable while the recipe manager and later fields are still
            // null. That is why onDisable checks them.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // 4) Repositories — rely on DatabaseManager being ready.
        mailboxRepository = new MailboxRepository(database, getLogger());
        mailboxItemRepository = new MailboxItemRepository(database, getLogger());

        // 5) Item template.
        mailboxItem = new MailboxItem(this, messageManager);

        // 6) Services — MailboxManager loads from DB.
        mailboxManager = new MailboxManager(this, mailboxRepository, configManager);
        // Mailboxes are loaded before any listener or command is registered, so no event can see
        // an empty manager. The count logged at the end reflects this load.
        mailboxManager.loadAll();

        deliveryService = new DeliveryService(this, configManager, messageManager);

        mailService = new MailService(
                this, mailboxManager, mailboxItemRepository,
                deliveryService, configManager, messageManager
        );

        guiManager = new GUIManager(mailboxItemRepository, messageManager);

        // 7) Recipe — register it if config allows.
        recipeManager = new RecipeManager(this, mailboxItem);
        // The recipe is only registered when enabled, but onDisable unregisters whenever the
        // manager exists, so unregister has to tolerate a recipe that was never added.
        if (configManager.isRecipeEnabled()) {
            recipeManager.register();
        }

        // 8) Listeners — wire them to the appropriate services.
        PluginManager pm = getServer().getPluginManager();

        // Listeners are registered only after every service they hold has been built. An event
        // firing earlier would hit null fields.
        pm.registerEvents(new BlockListener(
                this, mailboxManager, mailboxItemRepository, mailboxItem, messageManager, configManager
        ), this);

        pm.registerEvents(new GUIListener(
                this, guiManager, mailboxManager, mailService,
                mailboxItemRepository, messageManager, configManager
        ), this);

        pm.registerEvents(new PlayerListener(this, mailService, guiManager, messageManager), this);

        // 9) Command — register the /smail tree.
        SMailCommand cmd = new SMailCommand(this, mailboxManager, mailboxItemRepository, mailboxItem, messageManager);
        // One command instance serves both execution and tab completion, so both see the same
        // collaborators.
        getCommand("smail").setExecutor(cmd);
        getCommand("smail").setTabCompleter(cmd);

        getLogger().info("SMail enabled — " + mailboxManager.getAll().size() + " mailbox(es) loaded.");
    }

    @Override
    public void onDisable() {
        if (recipeManager != null) recipeManager.unregister();
        // The database is shut down last, after the recipe is removed, so anything still finishing
        // during disable can use it.
        if (database != null) database.shutdown();
        getLogger().info("SMail disabled.");
    }

    // ---- Getters (used by other classes) ----
    public DatabaseManager getDatabase() { return database; }
    /**
     * These getters return null for anything created after the database step when database init
     * failed.
     */
    public ConfigManager getConfigManager() { return configManager; }
    public MessageManager getMessageManager() { return messageManager; }
    public MailboxManager getMailboxManager() { return mailboxManager; }
    public MailboxItem getMailboxItem() { return mailboxItem; }
    public MailboxRepository getMailboxRepository() { return mailboxRepository; }
    public MailboxItemRepository getMailboxItemRepository() { return mailboxItemRepository; }
    public MailService getMailService() { return mailService; }
    public GUIManager getGuiManager() { return guiManager; }
    public RecipeManager getRecipeManager() { return recipeManager; }
}
