// Stand-in for the Paper server.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataHolder;

public interface ItemMeta extends PersistentDataHolder {
    void displayName(Component displayName);

    void lore(List<? extends Component> lore);
}
