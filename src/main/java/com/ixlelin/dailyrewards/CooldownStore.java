package com.ixlelin.dailyrewards;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists each player's last claim time to {@code cooldowns.yml} (in the plugin's
 * data folder) and answers eligibility questions. Keyed by UUID so it survives
 * name changes. Writes are immediate so a crash never loses a claim.
 */
public final class CooldownStore {

    private final DailyRewards plugin;
    private final Logger log;
    private final File file;

    /** UUID -> epoch millis of the last successful claim. */
    private final Map<UUID, Long> lastClaim = new HashMap<>();

    public CooldownStore(DailyRewards plugin) {
        this.plugin = plugin;
        this.log = plugin.getLogger();
        this.file = new File(plugin.getDataFolder(), "cooldowns.yml");
    }

    // ------------------------------------------------------------------
    // Load / Save
    // ------------------------------------------------------------------

    /** Loads the store from disk (clears anything currently in memory). */
    public void load() {
        lastClaim.clear();
        if (!file.exists()) {
            return; // fresh player base
        }
        FileConfiguration yml = YamlConfiguration.loadConfiguration(file);
        if (yml.isConfigurationSection("claims")) {
            for (String key : yml.getConfigurationSection("claims").getKeys(false)) {
                try {
                    UUID id = UUID.fromString(key);
                    long ts = yml.getLong("claims." + key, 0L);
                    if (ts > 0L) {
                        lastClaim.put(id, ts);
                    }
                } catch (IllegalArgumentException ex) {
                    log.warning("Skipping malformed UUID in cooldowns.yml: '" + key + "'");
                }
            }
        }
        log.info("Loaded " + lastClaim.size() + " daily-reward cooldown(s).");
    }

    /** Persists the store to disk. Safe to call on every change and on disable. */
    public void save() {
        YamlConfiguration yml = new YamlConfiguration();
        for (Map.Entry<UUID, Long> e : lastClaim.entrySet()) {
            yml.set("claims." + e.getKey(), e.getValue());
        }
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdirs();
            }
            yml.save(file);
        } catch (IOException ex) {
            log.log(Level.SEVERE, "Failed to save cooldowns.yml", ex);
        }
    }

    // ------------------------------------------------------------------
    // Query / mutate
    // ------------------------------------------------------------------

    /** Returns the last claim time in epoch millis, or 0 if never claimed. */
    public long getLastClaim(UUID id) {
        Long v = lastClaim.get(id);
        return v == null ? 0L : v;
    }

    /** Records a successful claim now and persists. */
    public void markClaimed(UUID id) {
        lastClaim.put(id, System.currentTimeMillis());
        save();
    }

    /** Clears a player's cooldown so they can claim immediately. Returns true if they had one. */
    public boolean reset(UUID id) {
        boolean had = lastClaim.remove(id) != null;
        if (had) save();
        return had;
    }

    // ------------------------------------------------------------------
    // Eligibility / time math
    // ------------------------------------------------------------------

    /**
     * Whether the player may claim now. Never throws on a brand-new player
     * (no entry), so first-time claims always work.
     */
    public boolean eligible(UUID id, boolean daily, long cooldownMillis) {
        long last = getLastClaim(id);
        if (last <= 0L) {
            return true;
        }
        if (daily) {
            LocalDate lastDate = Instant.ofEpochMilli(last).atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate today = Instant.ofEpochMilli(System.currentTimeMillis())
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            return !today.isEqual(lastDate);
        }
        return remainingMillis(id, cooldownMillis) <= 0L;
    }

    /** Milliseconds remaining until the next claim is allowed (0 if eligible now). */
    public long untilNextMillis(UUID id, boolean daily, long cooldownMillis) {
        long last = getLastClaim(id);
        if (last <= 0L) {
            return 0L;
        }
        if (daily) {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate lastDate = Instant.ofEpochMilli(last).atZone(zone).toLocalDate();
            LocalDate today = Instant.ofEpochMilli(System.currentTimeMillis()).atZone(zone).toLocalDate();
            if (!today.isEqual(lastDate)) {
                return 0L;
            }
            // Tomorrow's midnight.
            long nextMidnight = today.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli();
            return Math.max(0L, nextMidnight - System.currentTimeMillis());
        }
        return remainingMillis(id, cooldownMillis);
    }

    /**
     * Milliseconds remaining on a fixed cooldown since the last claim.
     * Uses a fixed duration (not period-relative), so it won't produce nonsense
     * across DST shifts or if the cooldown is later reduced.
     */
    public long remainingMillis(UUID id, long cooldownMillis) {
        if (cooldownMillis <= 0L) {
            return 0L;
        }
        long last = getLastClaim(id);
        if (last <= 0L) {
            return 0L;
        }
        long elapsed = System.currentTimeMillis() - last;
        if (elapsed < 0L) {
            return 0L; // clock moved backwards
        }
        long remaining = cooldownMillis - elapsed;
        return Math.max(0L, remaining);
    }
}
