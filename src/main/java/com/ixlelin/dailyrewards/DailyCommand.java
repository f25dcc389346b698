/*
 * Runs the plugin's one base command: onCommand sends each subcommand to its handler, and
 * onTabComplete suggests subcommands, online names and the force flag. The bare command and give
 * both go through claimFor. claimFor checks that rewards exist and that the cooldown allows a
 * claim, asks the plugin's service to pick rewards, grants them, and only then records the claim.
 * Each call reads config, cooldowns and service from the plugin afresh, so a reload affects the
 * next command. Every handler returns true, so Bukkit never prints the usage text from the plugin
 * description.
 */
package com.ixlelin.dailyrewards;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Handles the single base command and its subcommands.
 *
 * <pre>
 * /daily               claim your own reward (perm: dailyrewards.use)
 * /daily give <p> [--force]  make a player claim   (console / command blocks / admins; perm: dailyrewards.admin)
 * /daily reset <p>     clear a player's cooldown       (perm: dailyrewards.admin)
 * /daily reload        reload config.yml               (perm: dailyrewards.admin)
 * /daily help          show this help
 * </pre>
 *
 * The {@code give} subcommand exists specifically so vanilla command blocks (which
 * cannot reliably "be a player") can grant a client-side reward.
 */
public final class DailyCommand implements CommandExecutor, TabCompleter {

    /**
     * Source of the config, cooldown store, reward service and command name, looked up on each use
     * rather than cached here.
     */
    private final DailyRewards plugin;

    public DailyCommand(DailyRewards plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            return handleClaim(sender);
        }

        // Lowercasing with Locale.ROOT lets "GIVE" or "Reload" match under any server locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "give":
                return handleGive(sender, args);
            case "reload":
                return handleReload(sender);
            case "reset":
                return handleReset(sender, args);
            case "help":
                sendHelp(sender);
                return true;
            default:
                // The raw argument is echoed back before the help, so a typo like "gvie" is
                // visible to the sender.
                msg(sender, ChatColor.RED + "Unknown subcommand '" + args[0] + "'.");
                sendHelp(sender);
                return true;
        }
    }

    // ------------------------------------------------------------------
    // /daily  ->  sender claims for themselves
    // ------------------------------------------------------------------

    private boolean handleClaim(CommandSender sender) {
        // Permission is checked before sender type, so a console without permission gets the
        // permission message and not the player-only one.
        if (!sender.hasPermission("dailyrewards.use")) {
            noPerm(sender);
            return true;
        }
        if (!(sender instanceof Player)) {
            msg(sender, ChatColor.RED + "Only a player can claim. From console use: /" + plugin.commandName() + " give <player>");
            return true;
        }
        // The self claim is never forced, so the cooldown always applies here.
        claimFor((Player) sender, false);
        return true;
    }

    // ------------------------------------------------------------------
    // /daily give <player> [--force]
    // ------------------------------------------------------------------

    private boolean handleGive(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dailyrewards.admin")) {
            noPerm(sender);
            return true;
        }
        if (args.length < 2) {
            msg(sender, ChatColor.RED + "Usage: /" + plugin.commandName() + " give <player> [--force]");
            return true;
        }
        boolean force = false;
        // Flags are scanned from the third argument on, in any position, and "force" without
        // dashes also counts; other extra words are ignored.
        for (int i = 2; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("--force") || args[i].equalsIgnoreCase("force")) {
                force = true;
            }
        }
        // Only an online player whose full name matches is used; the grant needs a live player to
        // receive items and commands.
        Player target = Bukkit.getPlayerExact(args[1]);
        if (target == null) {
            msg(sender, ChatColor.RED + "Player '" + args[1] + "' is not online. Items/commands need an online player.");
            return true;
        }
        boolean granted = claimFor(target, force);
        if (granted) {
            // A player giving to themselves gets no extra confirmation; the console, command
            // blocks and other admins do.
            if (!(sender instanceof Player) || !((Player) sender).getUniqueId().equals(target.getUniqueId())) {
                msg(sender, ChatColor.GREEN + "Gave " + target.getName() + " their daily reward"
                        + (force ? " (forced)." : "."));
            }
        } else if (!force) {
            // This path is reached only when an unforced claim was refused; a refused forced claim
            // sends nothing back to the sender, since claimFor already messaged the target.
            long remaining = plugin.cooldowns().untilNextMillis(target.getUniqueId(),
                    plugin.cfg().resetDaily(), plugin.cfg().cooldownMillis());
            msg(sender, ChatColor.YELLOW + target.getName() + " already claimed today ("
                    + TimeUtil.human(remaining) + " until reset). Add --force to bypass.");
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Core: grant a reward to a player (returns true if it was granted)
    // ------------------------------------------------------------------

    private boolean claimFor(Player target, boolean force) {
        // Config is read once, so every check and the grant in one claim use the same config even
        // if a reload happens in between.
        RewardsConfig cfg = plugin.cfg();

        // Checked before the cooldown, so a config with no rewards never uses up a player's claim.
        if (!cfg.hasRewards()) {
            target.sendMessage(cfg.prefix() + cfg.msgNoReward());
            return false;
        }

        UUID id = target.getUniqueId();
        // Force skips the eligibility check entirely, so a forced claim is granted whatever the
        // cooldown state.
        if (!force && !plugin.cooldowns().eligible(id, cfg.resetDaily(), cfg.cooldownMillis())) {
            long until = plugin.cooldowns().untilNextMillis(id, cfg.resetDaily(), cfg.cooldownMillis());
            // Fills the {time} and {player} placeholders of the configured cooldown message, for
            // example {time} becomes the human form of the milliseconds left.
            String text = cfg.msgCooldown()
                    .replace("{time}", TimeUtil.human(until))
                    .replace("{player}", target.getName());
            target.sendMessage(cfg.prefix() + text);
            return false;
        }

        // Selection can still come back empty, and that is handled like having no rewards, with no
        // cooldown recorded.
        List<Reward> chosen = plugin.service().select(cfg);
        if (chosen.isEmpty()) {
            target.sendMessage(cfg.prefix() + cfg.msgNoReward());
            return false;
        }

        // Grant first, then mark claimed — so a failed grant won't burn the cooldown.
        plugin.service().grant(target, chosen, cfg);
        // Forced grants leave the cooldown untouched, so the player can still make their own
        // normal claim afterwards.
        if (!force) {
            plugin.cooldowns().markClaimed(id);
        }
        return true;
    }

    // ------------------------------------------------------------------
    // reload / reset
    // ------------------------------------------------------------------

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("dailyrewards.admin")) {
            noPerm(sender);
            return true;
        }
        plugin.reloadAll();
        // Count and mode are read after reloadAll, so they describe the newly loaded config.
        msg(sender, ChatColor.GREEN + "DailyRewards config reloaded. "
                + plugin.cfg().rewards().size() + " reward(s), mode=" + plugin.cfg().mode() + ".");
        return true;
    }

    private boolean handleReset(CommandSender sender, String[] args) {
        if (!sender.hasPermission("dailyrewards.admin")) {
            noPerm(sender);
            return true;
        }
        if (args.length < 2) {
            msg(sender, ChatColor.RED + "Usage: /" + plugin.commandName() + " reset <player>");
            return true;
        }
        // Unlike give, reset accepts offline players, because clearing a cooldown needs only the
        // UUID.
        UUID id = resolveUuid(args[1]);
        if (id == null) {
            msg(sender, ChatColor.RED + "Could not resolve a player named '" + args[1] + "'.");
            return true;
        }
        // The boolean from reset chooses between the "cleared" and "had no active cooldown"
        // replies.
        boolean had = plugin.cooldowns().reset(id);
        if (had) {
            msg(sender, ChatColor.GREEN + "Cleared " + args[1] + "'s daily cooldown.");
        } else {
            msg(sender, ChatColor.YELLOW + args[1] + " had no active cooldown.");
        }
        return true;
    }

    /** Resolves a name to a UUID for an online or previously-seen player. */
    private UUID resolveUuid(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online.getUniqueId();
        }
        // A name lookup can give back a player who has never joined, so only players who have
        // played before or are online count as resolved.
        OfflinePlayer off = Bukkit.getOfflinePlayer(name);
        if (off != null && (off.hasPlayedBefore() || off.isOnline())) {
            return off.getUniqueId();
        }
        return null;
    }

    // ------------------------------------------------------------------
    // Help / tab-complete
    // ------------------------------------------------------------------

    private void sendHelp(CommandSender sender) {
        String c = plugin.commandName();
        msg(sender, ChatColor.AQUA + "DailyRewards commands:");
        msg(sender, ChatColor.GRAY + "/" + c + ChatColor.WHITE + "  claim your daily reward");
        // Admin subcommands are listed only to senders who could run them.
        if (sender.hasPermission("dailyrewards.admin")) {
            msg(sender, ChatColor.GRAY + "/" + c + " give <player> [--force]" + ChatColor.WHITE
                    + "  make a player claim (console/command-block friendly)");
            msg(sender, ChatColor.GRAY + "/" + c + " reload" + ChatColor.WHITE + "  reload config.yml");
            msg(sender, ChatColor.GRAY + "/" + c + " reset <player>" + ChatColor.WHITE + "  clear a player's cooldown");
        }
    }

    private void noPerm(CommandSender sender) {
        msg(sender, ChatColor.RED + "You do not have permission to do that.");
    }

    /** Sends a chat message with a "[Daily]" prefix that never inherits color. */
    private void msg(CommandSender sender, String s) {
        sender.sendMessage(ChatColor.DARK_AQUA + "[Daily] " + ChatColor.RESET + s);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // For the first argument, "help" is always offered and the admin subcommands only with
        // permission; the bare claim needs no word to complete.
        if (args.length == 1) {
            List<String> base = new ArrayList<>();
            base.add("help");
            if (sender.hasPermission("dailyrewards.admin")) {
                base.add("give");
                base.add("reload");
                base.add("reset");
            }
            return filter(base, args[0]);
        }
        // Names come only from online players, even for reset, which would also accept offline
        // names typed in full.
        if (args.length == 2 && (args[0].equalsIgnoreCase("give") || args[0].equalsIgnoreCase("reset"))
                && sender.hasPermission("dailyrewards.admin")) {
            return filter(onlineNames(), args[1]);
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("give") && sender.hasPermission("dailyrewards.admin")) {
            return filter(Collections.singletonList("--force"), args[2]);
        }
        return Collections.emptyList();
    }

    private List<String> onlineNames() {
        List<String> names = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) {
            names.add(p.getName());
        }
        return names;
    }

    /**
     * Matching is a case-insensitive prefix test that keeps each option's own casing, for example
     * "Gi" matches "give"; an empty prefix keeps every option.
     */
    private List<String> filter(List<String> options, String prefix) {
        String p = prefix.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String o : options) {
            if (o.toLowerCase(Locale.ROOT).startsWith(p)) {
                out.add(o);
            }
        }
        return out;
    }
}
