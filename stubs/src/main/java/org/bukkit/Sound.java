// Stand-in for the Paper server.
package org.bukkit;

/**
 * Only six sounds exist here, unlike the game's full set.
 */
public enum Sound implements Keyed {
    BLOCK_BARREL_OPEN("block.barrel.open"),
    BLOCK_BARREL_CLOSE("block.barrel.close"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"),
    UI_BUTTON_CLICK("ui.button.click"),
    ENTITY_VILLAGER_NO("entity.villager.no");

    private final NamespacedKey key;

    Sound(String key) { this.key = NamespacedKey.minecraft(key); }

    @Override
    public NamespacedKey getKey() { return key; }
}
