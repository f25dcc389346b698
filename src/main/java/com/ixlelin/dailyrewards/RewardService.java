package com.ixlelin.dailyrewards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Picks rewards for a draw and grants them to a player.
 * <p>
 * Selection modes:
 * <ul>
 *   <li><b>weighted-random</b> (default) - exactly one reward, chosen with
 *       probability proportional to its {@code weight}.</li>
 *   <li><b>random</b> - exactly one reward, picked uniformly.</li>
 *   <li><b>all</b> - every configured reward is granted each claim.</li>
 * </ul>
 */
public final class RewardService {

    private final DailyRewards plugin;

    public RewardService(DailyRewards plugin) {
        this.plugin = plugin;
    }

    /**
     * Select which rewards to grant for one claim, according to the configured
     * {@link RewardMode}.
     */
    public List<Reward> select(RewardsConfig cfg) {
        List<Reward> pool = cfg.rewards();
        // An empty pool yields no rewards, but grant() still sends the claimed line for an empty
        // list.
        if (pool.isEmpty()) return Collections.emptyList();

        switch (cfg.mode()) {
            case ALL:
                // A copy, so the caller cannot change the configured list.
                return new ArrayList<>(pool);
            case RANDOM: {
                Reward r = pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
                return Collections.singletonList(r);
            }
            default: {
                Reward r = pickWeighted(pool);
                return r == null ? Collections.emptyList() : Collections.singletonList(r);
            }
        }
    }

    private Reward pickWeighted(List<Reward> pool) {
        // A lone reward is returned whatever its weight, even zero or negative.
        if (pool.size() == 1) return pool.get(0);

        double total = 0;
        // Negative weights count as zero, so they cannot shrink the total or move other rewards'
        // ranges.
        for (Reward r : pool) total += Math.max(0.0, r.getWeight());
        if (total <= 0) {
            // Every weight is zero - fall back to a uniform pick rather than
            // refusing to pay out.
            return pool.get(ThreadLocalRandom.current().nextInt(pool.size()));
        }

        // Roll is in [0, total) and the test below is strict, so a reward with zero or negative
        // weight never wins. With weights 1 and 3, total is 4: a roll of 0.5 picks the first, 2.0
        // picks the second.
        double roll = ThreadLocalRandom.current().nextDouble(total);
        double cursor = 0;
        for (Reward r : pool) {
            cursor += Math.max(0.0, r.getWeight());
            if (roll < cursor) return r;
        }
        return pool.get(pool.size() - 1); // floating-point safety net
    }

    /**
     * Grant the given rewards to a player: add their items (respecting the
     * overflow setting), run their commands as console, and send their
     * messages.
     */
    public void grant(Player player, List<Reward> rewards, RewardsConfig cfg) {
        boolean anyOverflowDropped = false;
        boolean anyOverflowDenied = false;

        for (Reward reward : rewards) {
            // Gather every item this reward grants into one pile so it can be
            // added in a single call.
            List<ItemStack> stacks = new ArrayList<>();
            for (RewardItem ri : reward.getItems()) {
                stacks.add(ri.toItemStack());
            }

            if (!stacks.isEmpty()) {
                Map<Integer, ItemStack> overflow =
                        player.getInventory().addItem(stacks.toArray(new ItemStack[0]));
                // The map holds what did not fit. When dropping is off, those leftovers are not
                // given at all and only the denied notice tells the player.
                if (!overflow.isEmpty()) {
                    if (cfg.dropOverflow()) {
                        Location at = player.getLocation();
                        for (ItemStack leftover : overflow.values()) {
                            if (leftover != null && leftover.getType() != Material.AIR) {
                                player.getWorld().dropItemNaturally(at, leftover);
                            }
                        }
                        anyOverflowDropped = true;
                    } else {
                        anyOverflowDenied = true;
                    }
                }
            }

            // Commands run AS CONSOLE. The {player} placeholder is substituted
            // with the claimant's name.
            for (String raw : reward.getCommands()) {
                String cmd = raw.replace("{player}", player.getName());
                try {
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
                } catch (Throwable t) {
                    plugin.getLogger().log(Level.WARNING,
                            "Daily reward '" + reward.getId() + "' console command failed: /" + cmd, t);
                }
            }

            if (reward.getMessage() != null && !reward.getMessage().isEmpty()) {
                player.sendMessage(cfg.prefix() + reward.getMessage());
            }
        }

        // One "you claimed" line for the whole draw, however many rewards were
        // in it.
        player.sendMessage(cfg.prefix() + cfg.msgClaimed());

        // The overflow notices are sent at most once each per draw, after the claimed line,
        // however many rewards overflowed.
        if (anyOverflowDropped) {
            player.sendMessage(cfg.prefix() + cfg.msgOverflowDropped());
        }
        if (anyOverflowDenied) {
            player.sendMessage(cfg.prefix() + cfg.msgOverflowDenied());
        }
    }
}
