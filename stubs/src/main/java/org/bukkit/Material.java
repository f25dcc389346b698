// Stand-in for the Bukkit API; not Bukkit's code.
package org.bukkit;

import java.util.Locale;

/** The materials that config.yml and the tests name; WATER is a block with no item form. */
public enum Material {
    /**
     * Only seven materials; Bukkit's other names give null here.
     */
    AIR(false), DIAMOND(true), EMERALD(true), GOLD_INGOT(true), BREAD(true), DIRT(true), WATER(false);

    private final boolean item;

    Material(boolean item) {
        this.item = item;
    }

    public boolean isItem() {
        return item;
    }

    /** Finds a material by name, ignoring case and a {@code minecraft:} prefix; null when unknown. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
