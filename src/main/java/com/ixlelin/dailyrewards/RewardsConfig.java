/*
 * Holds the plugin's settings, loaded from a Bukkit FileConfiguration. refresh overwrites every
 * field: cooldown, reset mode, join-claim flag, reward mode, overflow policy, the reward list and
 * the colour-translated messages. The accessors then expose these values. The reward list is one
 * final instance that is cleared and refilled on each refresh, so anyone holding it sees the new
 * contents. Before the first refresh, object fields are null and numeric or boolean fields are
 * zero or false.
 */
package com.ixlelin.dailyrewards;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.MemoryConfiguration;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Settings read from config.yml; re-read in place by {@link #refresh}.
 */
public final class RewardsConfig {

    private long cooldownMillis;
    private RewardMode mode;
    private boolean dropOverflow;
    private boolean resetDaily;
    private boolean claimOnJoin;
    private final List<Reward> rewards = new ArrayList<>();

    // Messages.
    private String prefix, msgCooldown, msgClaimed, msgNoReward,
            msgOverflowDropped, msgOverflowDenied;

    /**
     * Re-read all settings from {@code c}. A malformed reward entry is skipped
     * (and logged); a negative cooldown is treated as zero.
     */
    public void refresh(FileConfiguration c, Logger log) {
        long seconds = c.getLong("cooldown-seconds", 86400L);
        // The default of 86400 seconds becomes 86,400,000 ms, and a value such as -5 becomes 0.
        if (seconds < 0) seconds = 0;
        this.cooldownMillis = seconds * 1000L;

        String resetMode = c.getString("reset-mode", "daily");
        // Only "cooldown" (trimmed, any case) turns daily reset off. A typo such as "cooldwn"
        // silently means daily.
        this.resetDaily = !"cooldown".equalsIgnoreCase(resetMode == null ? "daily" : resetMode.trim());
        this.claimOnJoin = c.getBoolean("claim-on-join", true);

        this.mode = RewardMode.fromString(c.getString("reward-mode", "weighted-random"));

        String overflow = c.getString("overflow", "drop");
        // Only "deny" disables dropping. Any other value, including a misspelling, keeps the drop
        // behaviour.
        this.dropOverflow = !"deny".equalsIgnoreCase(overflow == null ? "drop" : overflow.trim());

        // Clearing first keeps a reload from appending a second copy of every reward.
        rewards.clear();
        List<?> rawList = c.getList("rewards");
        if (rawList != null) {
            int index = 0;
            for (Object o : rawList) {
                // The counter is 1-based and advances for skipped entries too, so the warnings
                // name the entry's real position in the list.
                index++;
                ConfigurationSection section = toSection(o);
                if (section == null) {
                    log.warning("rewards entry #" + index + " is malformed - skipping it.");
                    continue;
                }
                Reward reward = Reward.parse(section, index, log);
                // Entries for which Reward.parse returns null are left out, so the list holds only
                // parsed rewards.
                if (reward != null) rewards.add(reward);
            }
        }
        if (rewards.isEmpty()) {
            log.warning("No valid rewards are configured. /daily will report 'no reward' until you add some.");
        }

        this.prefix = color(c.getString("messages.prefix", "&8[&bDaily&8] &r"));
        this.msgCooldown = color(c.getString("messages.cooldown",
                "&cYou already claimed your daily reward today. Come back in &e{time}&c."));
        this.msgClaimed = color(c.getString("messages.claimed",
                "&aYou claimed your daily reward!"));
        this.msgNoReward = color(c.getString("messages.no-reward",
                "&eThere are no rewards configured right now. Tell an admin."));
        this.msgOverflowDropped = color(c.getString("messages.overflow-dropped",
                "&7Your inventory was full - some items were dropped at your feet."));
        this.msgOverflowDenied = color(c.getString("messages.overflow-denied",
                "&cYour inventory was full - some items could not be given."));
    }

    /**
     * List entries may come back as plain Maps rather than
     * ConfigurationSection. Handle both.
     */
    @SuppressWarnings("unchecked")
    private static ConfigurationSection toSection(Object o) {
        if (o instanceof ConfigurationSection) {
            return (ConfigurationSection) o;
        }
        // Copies a plain Map's keys into a throwaway section named "entry", so Reward.parse reads
        // it the same way as a real section.
        if (o instanceof Map) {
            MemoryConfiguration mem = new MemoryConfiguration();
            Map<String, Object> map = (Map<String, Object>) o;
            ConfigurationSection sec = mem.createSection("entry");
            for (Map.Entry<String, Object> e : map.entrySet()) {
                sec.set(e.getKey(), e.getValue());
            }
            return sec;
        }
        // Anything else, such as a bare string in the list, yields null and is logged as malformed
        // by the caller.
        return null;
    }

    private static String color(String s) {
        // A null message becomes an empty string, and '&' codes become colour codes, so "&a"
        // renders green.
        return s == null ? "" : ChatColor.translateAlternateColorCodes('&', s);
    }

    public long cooldownMillis() { return cooldownMillis; }
    public boolean resetDaily() { return resetDaily; }
    public boolean claimOnJoin() { return claimOnJoin; }
    public RewardMode mode() { return mode; }
    public boolean dropOverflow() { return dropOverflow; }
    /**
     * Returns the live list rather than a copy, so a caller's changes alter the configuration
     * itself.
     */
    public List<Reward> rewards() { return rewards; }
    public boolean hasRewards() { return !rewards.isEmpty(); }

    public String prefix() { return prefix; }
    public String msgCooldown() { return msgCooldown; }
    public String msgClaimed() { return msgClaimed; }
    public String msgNoReward() { return msgNoReward; }
    public String msgOverflowDropped() { return msgOverflowDropped; }
    public String msgOverflowDenied() { return msgOverflowDenied; }
}
