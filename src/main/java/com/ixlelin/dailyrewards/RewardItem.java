package com.ixlelin.dailyrewards;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A single item entry from config.yml. Holds the material, amount, and optional
 * display name / lore (with {@code &} color codes already translated). Builds a
 * fresh {@link ItemStack} each time a reward is granted so nothing is shared
 * between players.
 */
public final class RewardItem {

    private final Material material;
    private final int amount;
    private final String name;          // translated, or null if not set
    private final List<String> lore;    // translated, empty if not set

    private RewardItem(Material material, int amount, String name, List<String> lore) {
        this.material = material;
        this.amount = amount;
        this.name = name;
        this.lore = lore;
    }

    /**
     * Parses an item from its config values. Returns {@code null} (and logs a warning)
     * if the material is missing or invalid, so a bad item never crashes the plugin.
     */
    public static RewardItem parse(String rewardId, String rawMaterial, int rawAmount, String rawName,
                                    List<String> rawLore, Logger log) {
        if (rawMaterial == null || rawMaterial.trim().isEmpty()) {
            log.warning("Reward '" + rewardId + "' has an item with no material - skipping it.");
            return null;
        }

        // matchMaterial is lenient about case and the namespace prefix.
        Material mat = Material.matchMaterial(rawMaterial.trim());
        if (mat == null || mat == Material.AIR || !mat.isItem()) {
            log.warning("Reward '" + rewardId + "' has an invalid item material '"
                    + rawMaterial + "' - skipping it.");
            return null;
        }

        int amount = rawAmount > 0 ? rawAmount : 1;

        String name = (rawName == null || rawName.isEmpty())
                ? null
                : ChatColor.translateAlternateColorCodes('&', rawName);

        List<String> lore = new ArrayList<>();
        if (rawLore != null) {
            for (String line : rawLore) {
                if (line != null) {
                    lore.add(ChatColor.translateAlternateColorCodes('&', line));
                }
            }
        }

        return new RewardItem(mat, amount, name, lore);
    }

    /** Builds a brand-new ItemStack each call - safe to hand to a player directly. */
    public ItemStack toItemStack() {
        ItemStack stack = new ItemStack(material, Math.max(1, amount));
        if (name != null || !lore.isEmpty()) {
            ItemMeta meta = stack.getItemMeta();
            if (meta != null) {
                if (name != null) {
                    meta.setDisplayName(name);
                }
                if (!lore.isEmpty()) {
                    meta.setLore(new ArrayList<>(lore));
                }
                stack.setItemMeta(meta);
            }
        }
        return stack;
    }

    public Material getMaterial() {
        return material;
    }

    public int getAmount() {
        return Math.max(1, amount);
    }
}
