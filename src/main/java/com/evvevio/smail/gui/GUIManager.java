/*
 * Builds the chest-style mailbox menus and fills them with buttons whose names and lore come from
 * message keys. Each open method creates a holder, creates the inventory with that holder as
 * owner, stores the inventory back on the holder, lays out panes and buttons, and then opens it
 * for the player. The holder records the mailbox and the kind of menu, so code that gets the
 * inventory can find both through getHolder(). The repository supplies inbox item counts and the
 * stored items of the shared storage inventory.
 */
package com.evvevio.smail.gui;

import com.evvevio.smail.config.MessageManager;
import com.evvevio.smail.mailbox.Mailbox;
import com.evvevio.smail.storage.MailboxItemRepository;

import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public final class GUIManager {

    /**
     * Used only with a mailbox id, to count the items for the inbox lore and to load stored items
     * into the storage inventory.
     */
    private final MailboxItemRepository itemRepo;
    private final MessageManager messages;

    public GUIManager(MailboxItemRepository itemRepo, MessageManager messages) {
        this.itemRepo = itemRepo;
        this.messages = messages;
    }

    public void openOwnerMenu(Player player, Mailbox mailbox) {
        MailboxMenuHolder holder = new MailboxMenuHolder(mailbox, MailboxMenuHolder.ViewType.OWNER);
        Component title = messages.parse("gui.title.owner", MessageManager.ph("address", mailbox.getAddress()));
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        // The holder must be created first so it can own the inventory, and the inventory exists
        // only after createInventory, so this back-link has to come second.
        holder.setInventory(inv);
        // Border panes go in first, and the buttons below overwrite none of them: in 27 slots the
        // free interior is slots 10 to 16, and slot 14 stays empty.
        fillBorder(inv, Material.GRAY_STAINED_GLASS_PANE);

        // The count is read once, when the menu opens, so the lore does not change while the menu
        // stays open.
        int itemCount = itemRepo.countItems(mailbox.getId());
        inv.setItem(10, makeButton(Material.CHEST,
                messages.parse("gui.button.inbox.name"),
                messages.parseList("gui.button.inbox.lore",
                        MessageManager.ph("items", String.valueOf(itemCount)),
                        MessageManager.ph("max", String.valueOf(mailbox.getInventorySize())))));

        inv.setItem(11, makeButton(Material.PAPER,
                messages.parse("gui.button.send_package.name"),
                messages.parseList("gui.button.send_package.lore")));

        inv.setItem(12, makeButton(Material.LIME_SHULKER_BOX,
                messages.parse("gui.button.manage_members.name"),
                messages.parseList("gui.button.manage_members.lore",
                        MessageManager.ph("count", String.valueOf(mailbox.getMembers().size())))));

        inv.setItem(13, makeButton(Material.NAME_TAG,
                messages.parse("gui.button.rename.name"),
                messages.parseList("gui.button.rename.lore",
                        MessageManager.ph("address", mailbox.getAddress()))));

        // The material and both message keys follow the same flag, so the button shows the
        // mailbox's current state: an oak door and the public texts, or an iron door and the
        // private texts.
        boolean isPublic = mailbox.isPubliclyAccessible();
        inv.setItem(15, makeButton(isPublic ? Material.OAK_DOOR : Material.IRON_DOOR,
                messages.parse(isPublic ? "gui.button.public.name" : "gui.button.private.name"),
                messages.parseList(isPublic ? "gui.button.public.lore" : "gui.button.private.lore")));

        inv.setItem(16, makeButton(Material.BARRIER,
                messages.parse("gui.button.delete.name"),
                messages.parseList("gui.button.delete.lore")));

        player.openInventory(inv);
    }

    public void openVisitorMenu(Player player, Mailbox mailbox) {
        MailboxMenuHolder holder = new MailboxMenuHolder(mailbox, MailboxMenuHolder.ViewType.VISITOR);
        Component title = messages.parse("gui.title.visitor", MessageManager.ph("address", mailbox.getAddress()));
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);
        fillBorder(inv, Material.LIGHT_GRAY_STAINED_GLASS_PANE);

        String statusStr = messages.statusLabel(mailbox.isPubliclyAccessible());
        // Slot 4 is in the top border row, so this info item replaces a pane there.
        inv.setItem(4, makeButton(Material.FILLED_MAP,
                messages.parse("gui.button.info.name"),
                messages.parseList("gui.button.info.lore",
                        MessageManager.ph("address", mailbox.getAddress()),
                        MessageManager.ph("owner", mailbox.getOwnerName()),
                        MessageManager.phParsed("status", statusStr))));

        inv.setItem(13, makeButton(Material.CHEST,
                messages.parse("gui.button.send_items.name"),
                messages.parseList("gui.button.send_items.lore")));

        player.openInventory(inv);
    }

    public void openSendMailGUI(Player player, Mailbox targetMailbox, boolean chargeCost) {
        SendMailHolder holder = new SendMailHolder(targetMailbox, chargeCost);
        Component title = messages.parse("gui.title.send", MessageManager.ph("address", targetMailbox.getAddress()));
        // There is no border here: the 36 slots are four rows, slots 0 to 26 stay empty for the
        // items being sent, and the bottom row holds cancel at 27, black panes at 28 to 34 and
        // confirm at 35. The chargeCost flag is only stored on the holder.
        Inventory inv = Bukkit.createInventory(holder, 36, title);
        holder.setInventory(inv);

        inv.setItem(27, makeButton(Material.RED_STAINED_GLASS_PANE,
                messages.parse("gui.button.cancel.name"),
                messages.parseList("gui.button.cancel.lore")));

        for (int i = 28; i <= 34; i++) {
            inv.setItem(i, makePane(Material.BLACK_STAINED_GLASS_PANE));
        }

        inv.setItem(35, makeButton(Material.GREEN_STAINED_GLASS_PANE,
                messages.parse("gui.button.confirm_send.name"),
                messages.parseList("gui.button.confirm_send.lore")));

        player.openInventory(inv);
    }

    public void openMemberMenu(Player player, Mailbox mailbox) {
        MailboxMenuHolder holder = new MailboxMenuHolder(mailbox, MailboxMenuHolder.ViewType.MEMBER);
        Component title = messages.parse("gui.title.member", MessageManager.ph("address", mailbox.getAddress()));
        Inventory inv = Bukkit.createInventory(holder, 27, title);
        holder.setInventory(inv);
        fillBorder(inv, Material.CYAN_STAINED_GLASS_PANE);

        int itemCount = itemRepo.countItems(mailbox.getId());
        // Slot 13 is the centre of the 27-slot grid, inside the border, and it is the only button
        // in this menu.
        inv.setItem(13, makeButton(Material.CHEST,
                messages.parse("gui.button.inbox.name"),
                messages.parseList("gui.button.inbox.lore",
                        MessageManager.ph("items", String.valueOf(itemCount)),
                        MessageManager.ph("max", String.valueOf(mailbox.getInventorySize())))));

        player.openInventory(inv);
    }

    public void openMembersMenu(Player player, Mailbox mailbox) {
        MembersMenuHolder holder = new MembersMenuHolder(mailbox);
        Component title = messages.parse("gui.title.members", MessageManager.ph("address", mailbox.getAddress()));
        Inventory inv = Bukkit.createInventory(holder, 54, title);
        holder.setInventory(inv);

        // The whole bottom row (45 to 53) gets panes first, and then the back button at 45 and the
        // add button at 49 overwrite two of them.
        for (int i = 45; i < 54; i++) {
            inv.setItem(i, makePane(Material.GRAY_STAINED_GLASS_PANE));
        }

        inv.setItem(45, makeButton(Material.ARROW,
                messages.parse("gui.button.back.name"),
                messages.parseList("gui.button.back.lore")));

        inv.setItem(49, makeButton(Material.LIME_DYE,
                messages.parse("gui.button.add_member.name"),
                messages.parseList("gui.button.add_member.lore")));

        // Runs after the bottom row is built and changes only slots 0 to 44, so the controls stay
        // in place.
        populateMemberSkulls(inv, mailbox);
        player.openInventory(inv);
    }

    /**
     * Public so an open members inventory can be refilled with the same layout. Slots 0 to 44 are
     * cleared first, so a removed member leaves no old head behind. Heads are placed in the
     * members map's iteration order, and the loop stops at 45 heads, so any later members are not
     * shown.
     */
    public void populateMemberSkulls(Inventory inv, Mailbox mailbox) {
        for (int i = 0; i < 45; i++) {
            inv.setItem(i, null);
        }
        int slot = 0;
        for (var entry : mailbox.getMembers().entrySet()) {
            if (slot >= 45) break;
            inv.setItem(slot, makeMemberSkull(entry.getKey(), entry.getValue()));
            slot++;
        }
    }

    private ItemStack makeMemberSkull(UUID uuid, String name) {
        ItemStack skull = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) skull.getItemMeta();
        // The head skin comes from the offline player for the key UUID, while the yellow display
        // name comes from the map's stored name.
        meta.setOwningPlayer(Bukkit.getOfflinePlayer(uuid));
        meta.displayName(Component.text(name, NamedTextColor.YELLOW).decoration(TextDecoration.ITALIC, false));
        // Every head gets the same lore, because no placeholders are passed.
        meta.lore(messages.parseList("gui.button.member_skull.lore").stream()
                .map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
        skull.setItemMeta(meta);
        return skull;
    }

    public void openMailboxStorage(Player player, Mailbox mailbox) {
        // Everyone who opens the storage shares one inventory, so no view is saved over another.
        Inventory open = MailboxStorageHolder.findOpen(mailbox.getId());
        if (open != null) {
            player.openInventory(open);
            return;
        }
        MailboxStorageHolder holder = new MailboxStorageHolder(mailbox);
        Component title = messages.parse("gui.title.storage", MessageManager.ph("address", mailbox.getAddress()));
        // The size is taken from the mailbox, and Bukkit accepts only a multiple of 9, up to 54,
        // for chest inventories.
        Inventory inv = Bukkit.createInventory(holder, mailbox.getInventorySize(), title);
        holder.setInventory(inv);
        var items = itemRepo.loadInventory(mailbox.getId());
        for (var entry : items.entrySet()) {
            // Stored slots at or beyond the current size are not placed: with a size of 27, an
            // item saved at slot 30 does not appear.
            if (entry.getKey() < mailbox.getInventorySize()) {
                inv.setItem(entry.getKey(), entry.getValue());
            }
        }
        player.openInventory(inv);
    }

    private ItemStack makeButton(Material mat, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // Display names and lore render in italics by default, so italic is turned off on each
        // line.
        meta.displayName(name.decoration(TextDecoration.ITALIC, false));
        meta.lore(lore.stream().map(c -> c.decoration(TextDecoration.ITALIC, false)).toList());
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack makePane(Material mat) {
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        // A single space as the name hides the material name when a player hovers over a pane.
        meta.displayName(Component.space());
        item.setItemMeta(meta);
        return item;
    }

    private void fillBorder(Inventory inv, Material mat) {
        int size = inv.getSize();
        // With 27 slots, rows is 3: row 0 is slots 0 to 8, row 2 is slots 18 to 26, and columns 0
        // and 8 add slots 9 and 17, which leaves 10 to 16 free.
        int rows = size / 9;
        for (int i = 0; i < size; i++) {
            int row = i / 9;
            int col = i % 9;
            if (row == 0 || row == rows - 1 || col == 0 || col == 8) {
                inv.setItem(i, makePane(mat));
            }
        }
    }
}
