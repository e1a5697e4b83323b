package com.evvevio.smail.item;

import com.evvevio.smail.SMailPlugin;
import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.util.ItemUtil;

import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * The placeable mailbox: a barrel named and lored from messages.yml and tagged in its persistent
 * data, so only this item registers a mailbox when placed.
 */
public final class MailboxItem {

    private final MessageManager messages;
    private final NamespacedKey  key;

    public MailboxItem(SMailPlugin plugin, MessageManager messages) {
        this.messages = messages;
        this.key      = new NamespacedKey(plugin, "mailbox_item");
    }

    public ItemStack create() {
        ItemStack item = new ItemStack(Material.BARREL);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(messages.parse("mailbox-item.name").decoration(TextDecoration.ITALIC, false));
        meta.lore(messages.parseList("mailbox-item.lore").stream()
                .map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
        meta.getPersistentDataContainer().set(key, PersistentDataType.BYTE, (byte) 1);
        item.setItemMeta(meta);
        return item;
    }

    public boolean isMailboxItem(ItemStack item) {
        if (!ItemUtil.isReal(item) || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(key, PersistentDataType.BYTE);
    }
}
