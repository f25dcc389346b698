package com.ixlelin.dailyrewards;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * DailyRewards - a config.yml-driven daily gift for players.
 *
 * <p>This class wires the plugin together: it loads config + cooldowns, registers
 * the command and the optional auto-claim-on-join listener, and exposes getters
 * for the rest of the plugin. No external dependencies - just Bukkit + vanilla commands.</p>
 */
public final class DailyRewards extends JavaPlugin {

    /** The primary command name from plugin.yml. */
    private static final String COMMAND_NAME = "daily";

    private final RewardsConfig config = new RewardsConfig();
    private CooldownStore cooldowns;
    private RewardService service;

    @Override
    public void onEnable() {
        // Make sure config.yml exists on first run.
        saveDefaultConfig();

        // Load (and validate) rewards from config.yml.
        config.refresh(getConfig(), getLogger());

        // Load persisted player cooldowns.
        cooldowns = new CooldownStore(this);
        cooldowns.load();

        service = new RewardService(this);

        // Register the /daily command (+ tab completion).
        DailyCommand cmd = new DailyCommand(this);
        PluginCommand pc = getCommand(COMMAND_NAME);
        if (pc != null) {
            pc.setExecutor(cmd);
            pc.setTabCompleter(cmd);
        } else {
            // Should never happen if plugin.yml declares it; fail loudly rather than silently.
            getLogger().severe("Command '" + COMMAND_NAME + "' is missing from plugin.yml - command will not work!");
        }

        // Auto-claim-on-join (only acts when config.claim-on-join is true).
        getServer().getPluginManager().registerEvents(new JoinListener(this), this);

        getLogger().info("DailyRewards enabled. " + config.rewards().size()
                + " reward(s) loaded, mode=" + config.mode() + ". No external dependencies.");
    }

    @Override
    public void onDisable() {
        // Cooldowns are already persisted on each claim; save once more as a safety net.
        if (cooldowns != null) {
            cooldowns.save();
        }
        getLogger().info("DailyRewards disabled. Cooldowns saved.");
    }

    /** Reloads config.yml from disk and re-parses all rewards and settings. */
    public void reloadAll() {
        reloadConfig();
        config.refresh(getConfig(), getLogger());
    }

    public RewardsConfig cfg() {
        return config;
    }

    public CooldownStore cooldowns() {
        return cooldowns;
    }

    public RewardService service() {
        return service;
    }

    /** Base command name, used in messages. */
    public String commandName() {
        return COMMAND_NAME;
    }
}
