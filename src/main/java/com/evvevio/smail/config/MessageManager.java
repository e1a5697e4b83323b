package com.evvevio.smail.config;

import com.evvevio.smail.SMailPlugin;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Loads all user-facing strings from messages.yml and renders them
 * as Adventure {@link Component}s via MiniMessage tags.
 *
 * <p>Because messages.yml is a plain YAML file, server admins can
 * edit every string without touching Java. Any {prefix} place-holder
 * in a message is replaced with the configured prefix.
 *
 * <p>Use the static factory methods {@link #ph(String, String)}
 * and {@link #phParsed(String, String)} to build TagResolver
 * place-holders.
 */
public final class MessageManager {

    private final SMailPlugin plugin;
    /**
     * A single MiniMessage instance is reused for every parse.
     */
    private final MiniMessage mm = MiniMessage.miniMessage();

    /** The loaded messages.yml configuration, merged with built-in defaults. */
    private FileConfiguration messages;
    /** MiniMessage-formatted plugin prefix loaded from messages.yml. */
    private String prefix;

    /**
     * Bump this whenever the message schema changes (new keys, renamed keys, etc.).
     * On {@link #load()} the manager checks {@code messages-version} in the existing
     * file — if it's older than this value the file is regenerated so the admin
     * always gets an up-to-date messages.yml.
     */
    private static final int MESSAGES_VERSION = 7;

    public MessageManager(SMailPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Loads the user's messages.yml from disk and applies the built-in
     * defaults so every key is guaranteed to have a value.
     *
     * <p>If the file's {@code messages-version} is older than
     * {@link #MESSAGES_VERSION}, the file is deleted and regenerated from the
     * bundled resource — ensuring server admins always get new features/keys.
     */
    public void load() {
        File file = new File(plugin.getDataFolder(), "messages.yml");

        // Check if the existing file is outdated. If so, delete it and
        // let the code below recreate it from the bundled resource.
        if (file.exists()) {
            YamlConfiguration existing = YamlConfiguration.loadConfiguration(file);
            // A file with no messages-version counts as version 1, so any file without the key is
            // regenerated.
            int diskVersion = existing.getInt("messages-version", 1);
            if (diskVersion < MESSAGES_VERSION) {
                plugin.getLogger().info("messages.yml is outdated (v" + diskVersion + " → v" + MESSAGES_VERSION + "), regenerating.");
                // Regeneration replaces the whole file, so admin edits in an outdated file are
                // lost.
                file.delete();
            }
        }

        if (!file.exists()) {
            // This only runs when the file is absent, either on first start or after the delete
            // above, so an up-to-date file is never overwritten.
            plugin.saveResource("messages.yml", false);
        }

        // Load the user's file, then merge with built-in defaults so
        // every key we may reference always has a value present.
        messages = YamlConfiguration.loadConfiguration(file);
        InputStream defStream = plugin.getResource("messages.yml");
        if (defStream != null) {
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(
                    new InputStreamReader(defStream, StandardCharsets.UTF_8)
            );
            // The bundled file is attached as in-memory defaults and is not written back, so the
            // disk file stays as the admin left it.
            messages.setDefaults(defaults);
        }

        // The prefix is read once per load, so a changed prefix only applies after reload().
        prefix = messages.getString("prefix", "<dark_gray>[<gold>SMail</gold>]</dark_gray> ");
    }

    /**
     * Sends a message to a player as a chat message.
     *
     * @param player    recipient
     * @param key       key in messages.yml
     * @param resolvers optional MiniMessage place-holders
     */
    public void send(Player player, String key, TagResolver... resolvers) {
        player.sendMessage(parse(key, resolvers));
    }

    /**
     * Sends a message to a player as an action-bar (short floating text
     * above the hotbar) instead of chat.
     *
     * @param player    recipient
     * @param key       key in messages.yml
     * @param resolvers optional MiniMessage place-holders
     */
    public void sendActionBar(Player player, String key, TagResolver... resolvers) {
        player.sendActionBar(parse(key, resolvers));
    }

    /**
     * Parses a message key into an Adventure {@link Component}.
     * Replaces the {prefix} place-holder with the configured prefix.
     *
     * @param key       YAML key, e.g. "mailbox-created"
     * @param resolvers optional MiniMessage place-holders
     * @return the rendered Component
     */
    public Component parse(String key, TagResolver... resolvers) {
        // A missing key renders as visible red text naming the key instead of throwing, so a bad
        // key shows up in chat.
        String raw = messages.getString(key, "<red>Missing message: " + key);
        // {prefix} is substituted as plain text before MiniMessage runs, so tags inside the prefix
        // are parsed along with the message.
        raw = raw.replace("{prefix}", prefix);
        if (resolvers.length == 0) return mm.deserialize(raw);
        return mm.deserialize(raw, TagResolver.resolver(resolvers));
    }

    /**
     * Parses a message key that contains a YAML string list.
     * Each list entry becomes a separate Component (line).
     * If the value at the key is a single string (not a list), it is
     * returned as a single-element list.
     *
     * @param key       YAML key whose value is a list of strings
     * @param resolvers optional MiniMessage place-holders
     * @return a list of rendered Component lines
     */
    public List<Component> parseList(String key, TagResolver... resolvers) {
        // In the list branch, every line gets the prefix substitution and the same resolvers.
        if (messages.isList(key)) {
            return messages.getStringList(key).stream()
                    .map(s -> mm.deserialize(s.replace("{prefix}", prefix), resolvers))
                    .toList();
        }
        // Fallback: treat as single line if the value isn't a list.
        String single = messages.getString(key);
        if (single == null) {
            // A missing key still returns one line rather than an empty list, so callers always
            // get at least one element.
            return List.of(mm.deserialize("<red>Missing list: " + key));
        }
        return List.of(mm.deserialize(single.replace("{prefix}", prefix), resolvers));
    }

    /**
     * Returns the raw (un-parsed) string for a key, or a fallback value.
     *
     * @param key       YAML key
     * @param def       fallback if the key is missing
     * @return the raw string value
     */
    public String getRaw(String key, String def) {
        return messages.getString(key, def);
    }

    /** The gui.status label of a public or private mailbox, as raw MiniMessage text. */
    public String statusLabel(boolean isPublic) {
        return isPublic ? getRaw("gui.status.public", "Public") : getRaw("gui.status.private", "Private");
    }

    /** Creates a plain-text MiniMessage placeholder (MiniMessage tags are NOT parsed). */
    public static TagResolver ph(String key, String value) {
        // Tags inside value are shown literally rather than applied. Use this for text typed by
        // players, such as names.
        return Placeholder.unparsed(key, value);
    }

    /** Creates a parsed MiniMessage placeholder (MiniMessage tags ARE interpreted). */
    public static TagResolver phParsed(String key, String value) {
        // Tags inside value are applied, so pass only text whose markup is meant to render.
        return Placeholder.parsed(key, value);
    }

    /** Reloads messages from disk. */
    public void reload() {
        // Reloading repeats the version check and may regenerate the file, just like startup.
        load();
    }
}
