// Stand-in for the Paper server.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, BARREL, CHEST, HOPPER, STONE, DIRT, DIAMOND, DEEPSLATE_DIAMOND_ORE,
    COPPER_INGOT, PAPER, REDSTONE_TORCH, NAME_TAG, FILLED_MAP, ARROW, LIME_DYE, BARRIER,
    OAK_DOOR, IRON_DOOR, LIME_SHULKER_BOX, PLAYER_HEAD,
    GRAY_STAINED_GLASS_PANE, LIGHT_GRAY_STAINED_GLASS_PANE, CYAN_STAINED_GLASS_PANE,
    RED_STAINED_GLASS_PANE, GREEN_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE;

    public boolean isAir() { return this == AIR; }

    /** The material of that name, any case, with or without "minecraft:"; null when unknown. */
    public static Material matchMaterial(String name) {
        String wanted = name.toUpperCase(Locale.ROOT).replace("MINECRAFT:", "").replace(' ', '_');
        for (Material m : values()) {
            if (m.name().equals(wanted)) return m;
        }
        return null;
    }
}
