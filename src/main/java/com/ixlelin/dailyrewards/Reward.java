/*
 * Turns one config section into a reward with a weight, item list, console-style commands and an
 * optional colored message. parse reads the entries of the loosely typed item list through small
 * converters and hands each one to RewardItem.parse, keeping only the items that come back
 * non-null. Command lines are trimmed and lose one leading slash. A section that yields neither
 * items nor commands produces null, with a warning, instead of a reward.
 */
package com.ixlelin.dailyrewards;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;

/**
 * A single potential gift: a weight (for weighted selection), a list of items,
 * a list of commands to run, and an optional message.
 */
public final class Reward {

    /**
     * Defaults to "reward-" plus the section's index and is used to name the reward in warnings.
     */
    private final String id;
    /**
     * Never NaN or negative after parse; zero is allowed.
     */
    private final double weight;
    private final List<RewardItem> items;
    private final List<String> commands;
    private final String message;

    private Reward(String id, double weight, List<RewardItem> items, List<String> commands, String message) {
        this.id = id;
        this.weight = weight;
        this.items = items;
        this.commands = commands;
        this.message = message;
    }

    /**
     * Parses one reward section from config. Returns {@code null} if the reward
     * grants nothing (no valid items and no commands), so it is skipped with a warning.
     */
    public static Reward parse(ConfigurationSection section, int index, Logger log) {
        if (section == null) {
            return null;
        }
        // For example, the fourth section, passed index 3, without an id becomes "reward-3".
        String id = section.getString("id", "reward-" + index);
        double weight = section.getDouble("weight", 1.0);
        // NaN needs its own test because NaN < 0.0 is false and would otherwise slip through.
        if (Double.isNaN(weight) || weight < 0.0) {
            log.warning("Reward '" + id + "' has an invalid weight; treating it as 0.");
            weight = 0.0;
        }

        List<RewardItem> items = new ArrayList<>();
        // Read as a raw list, so any entry that is not a map, such as a bare string, is skipped
        // without a warning.
        List<?> rawItems = section.getList("items");
        if (rawItems != null) {
            for (Object o : rawItems) {
                if (!(o instanceof Map)) {
                    continue;
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) o;
                String material = asString(map.get("material"));
                // A number is truncated, so 2.7 becomes 2; the text "5" parses to 5; "abc" or a
                // missing amount falls back to 1.
                int amount = asInt(map.get("amount"), 1);
                String name = asString(map.get("name"));
                List<String> lore = asStringList(map.get("lore"));
                RewardItem item = RewardItem.parse(id, material, amount, name, lore, log);
                if (item != null) {
                    items.add(item);
                }
            }
        }

        List<String> commands = new ArrayList<>();
        for (String c : section.getStringList("commands")) {
            // Blank or null lines are dropped, and one slash is stripped, so "//say hi" keeps a
            // slash as "/say hi".
            if (c == null || c.trim().isEmpty()) {
                continue;
            }
            String cmd = c.trim();
            // Strip a single leading slash.
            if (cmd.startsWith("/")) {
                cmd = cmd.substring(1);
            }
            commands.add(cmd);
        }

        String rawMessage = section.getString("message");
        // An empty message is treated like a missing one; otherwise '&' codes become Bukkit color
        // codes.
        String message = (rawMessage == null || rawMessage.isEmpty())
                ? null
                : ChatColor.translateAlternateColorCodes('&', rawMessage);

        // Weight is not checked here, so a zero-weight reward that has items or commands is still
        // returned.
        if (items.isEmpty() && commands.isEmpty()) {
            log.warning("Reward '" + id + "' grants no items and no commands - skipping it.");
            return null;
        }

        return new Reward(id, weight, items, commands, message);
    }

    private static String asString(Object o) {
        // String.valueOf keeps non-string values usable, so a number such as 5 for a name becomes
        // "5".
        return o == null ? null : String.valueOf(o);
    }

    private static int asInt(Object o, int fallback) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o != null) {
            try {
                return Integer.parseInt(String.valueOf(o).trim());
            } catch (NumberFormatException ignored) {
                // fall through to fallback
            }
        }
        return fallback;
    }

    @SuppressWarnings("unchecked")
    private static List<String> asStringList(Object o) {
        // Null elements are dropped and other elements are turned into strings; a missing or
        // non-list value gives an empty list.
        if (o instanceof List) {
            List<String> out = new ArrayList<>();
            for (Object e : (List<Object>) o) {
                if (e != null) {
                    out.add(String.valueOf(e));
                }
            }
            return out;
        }
        return new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Returns the list built in parse itself, not a copy.
     */
    public List<RewardItem> getItems() {
        return items;
    }

    /**
     * Commands are already trimmed, non-empty and without their first leading slash.
     */
    public List<String> getCommands() {
        return commands;
    }

    /** Optional reward-specific message, or {@code null} if none is set. */
    public String getMessage() {
        return message;
    }
}
