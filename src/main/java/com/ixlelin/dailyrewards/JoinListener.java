package com.ixlelin.dailyrewards;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Optionally grants the daily reward when a player joins (config.claim-on-join).
 * Uses a small delay so the client has fully loaded before
 * items/sounds/messages arrive, which avoids them failing silently on join.
 */
public final class JoinListener implements Listener {

    private final DailyRewards plugin;

    public JoinListener(DailyRewards plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.cfg().claimOnJoin()) {
            return;
        }
        Player player = event.getPlayer();

        // Delay two seconds so the client is fully loaded.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            if (!player.isOnline()) {
                return;
            }
            RewardsConfig cfg = plugin.cfg();
            if (!cfg.claimOnJoin() || !cfg.hasRewards()) {
                return;
            }
            if (!plugin.cooldowns().eligible(player.getUniqueId(), cfg.resetDaily(), cfg.cooldownMillis())) {
                return; // already claimed today - don't re-grant on every join
            }
            List<Reward> chosen = plugin.service().select(cfg);
            if (chosen.isEmpty()) {
                return;
            }
            plugin.service().grant(player, chosen, cfg);
            plugin.cooldowns().markClaimed(player.getUniqueId());
        }, 40L);
    }
}
