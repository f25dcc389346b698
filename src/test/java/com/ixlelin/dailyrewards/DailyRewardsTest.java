/*
 * These tests run the DailyRewards plugin inside the test Server, with a fresh temporary folder
 * for each test, and drive it by typing commands as the console or as joined players. Any
 * config.yml or cooldowns.yml is written into plugins/DailyRewards before start, because loading
 * also enables the plugin. A handler on the root logger gathers every log message so tests can
 * look for startup lines and warnings. Scheduled work runs only when a test calls ticks, and each
 * typed command clears the sender's earlier messages so a reply can be compared alone, with
 * colours removed.
 */
package com.ixlelin.dailyrewards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Loads the plugin into the stand-in server, as the console does, and uses it as players and admins would.
 */
final class DailyRewardsTest {

    /**
     * Inline YAML flow mappings; start(settings, rewards...) joins them with commas into the
     * rewards list.
     */
    private static final String GEM = "{id: gem, items: [{material: DIAMOND, amount: 2}]}";
    private static final String BREAD = "{id: bread, items: [{material: BREAD, amount: 1}]}";

    @TempDir
    Path dir;

    private final List<String> log = new ArrayList<>();
    /**
     * Keeps only the raw message text of each record, so assertions compare against the exact
     * logged string.
     */
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    private Server server;
    private DailyRewards plugin;
    private CommandSender console;

    @BeforeEach
    void listen() {
        // On the root logger so records from the plugin's logger and the server's "Server" logger
        // both arrive through the default parent chain.
        Logger.getLogger("").addHandler(capture);
        // The constructor registers itself with Bukkit.setServer, so static Bukkit calls made by
        // the plugin reach this test's server.
        server = new Server(dir.toFile());
        console = server.getConsoleSender();
    }

    @AfterEach
    void stopListening() {
        // The root logger outlives the test, so without this each test's handler would keep
        // collecting records from later tests.
        Logger.getLogger("").removeHandler(capture);
    }

    /** Writes config.yml (unless null), then loads and enables the plugin. */
    private void start(String config) throws Exception {
        // With null no config is written, so the plugin starts from whatever already sits in the
        // folder, or from nothing at all.
        if (config != null) {
            Files.createDirectories(folder());
            Files.writeString(folder().resolve("config.yml"), config);
        }
        // Reads plugin.yml through the test class loader, builds the main class and calls
        // onEnable, so every file must already be written by now.
        plugin = (DailyRewards) server.load(getClass().getClassLoader());
    }

    /** A config without claim-on-join, with these settings and rewards. */
    private void start(String settings, String... rewards) throws Exception {
        // For example start("reward-mode: all", GEM) writes "claim-on-join: false", then
        // "reward-mode: all", then "rewards: [{id: gem, ...}]"; empty settings leave only a blank
        // line.
        start("claim-on-join: false\n" + settings + "\nrewards: [" + String.join(", ", rewards) + "]\n");
    }

    /** Rewrites config.yml and has the console reload it; returns what the console was sent. */
    private String reload(String config) throws Exception {
        // The whole file is replaced, so any setting not repeated here is gone after the reload.
        Files.writeString(folder().resolve("config.yml"), config);
        return type(console, "daily reload");
    }

    private Path folder() {
        return dir.resolve("plugins/DailyRewards");
    }

    /** Writes cooldowns.yml with one claim at {@code millis}. */
    private void claimedAt(String name, long millis) throws Exception {
        Files.createDirectories(folder());
        // getOfflinePlayer creates the player entry now, so the UUID written here is the same one
        // the player gets on joining later.
        Files.writeString(folder().resolve("cooldowns.yml"),
                "claims:\n  " + server.getOfflinePlayer(name).getUniqueId() + ": " + millis + "\n");
    }

    /** Types a command and returns what the sender was sent for it, without colour codes. */
    private String type(CommandSender sender, String line) {
        sender.getMessages().clear();
        server.dispatchCommand(sender, line);
        // Removes the section-sign colour codes, so expected replies read as plain "[Daily] ..."
        // lines.
        return ChatColor.stripColor(String.join("\n", sender.getMessages()));
    }

    private void giveForced(String name, int times) {
        for (int i = 0; i < times; i++) {
            // The give test shows that --force skips the cooldown, so each call grants a reward.
            type(console, "daily give " + name + " --force");
        }
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) {
            server.getScheduler().tick();
        }
    }

    private static List<ItemStack> items(Player player) {
        // Empty inventory slots come back as null and are left out.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull).toList();
    }

    private static int count(Player player, Material material) {
        return items(player).stream().filter(i -> i.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    @Test
    void startWritesDefaultConfigAndRegistersCommandTabAndJoinListener() throws Exception {
        start(null);

        // With no config present, the bundled /config.yml resource is expected to be copied out
        // unchanged.
        assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes()),
                Files.readString(folder().resolve("config.yml")));
        assertTrue(log.contains("DailyRewards enabled. 3 reward(s) loaded, mode=WEIGHTED_RANDOM. No external dependencies."));
        assertTrue(type(console, "daily help").contains("DailyRewards commands:"));
        assertEquals(List.of("reload", "reset"), server.tabComplete(console, "daily re"));
        Player alice = server.join("Alice");
        // The default config claims on join, and the join test shows that this waits 40 ticks.
        ticks(40);
        assertTrue(alice.getMessages().toString().contains("You claimed your daily reward!"));
    }

    @Test
    void claimGrantsItemsCommandsAndMessageOnceThenSavesTheCooldown() throws Exception {
        start("reward-mode: all", "{id: gem, items: [{material: DIAMOND, amount: 2, name: '&bGem', lore: ['&7Shiny']}],"
                + " commands: ['/say {player} won'], message: '&aGem!'}");
        Player alice = server.join("Alice");

        // The reward's own message arrives before the general claim line.
        assertEquals("[Daily] Gem!\n[Daily] You claimed your daily reward!", type(alice, "daily"));
        ItemStack gem = items(alice).get(0);
        assertEquals(Material.DIAMOND, gem.getType());
        assertEquals(2, gem.getAmount());
        // '&bGem' becomes section sign + b through the alternate colour code translation.
        assertEquals("\u00a7bGem", gem.getItemMeta().getDisplayName());
        assertEquals(List.of("\u00a77Shiny"), gem.getItemMeta().getLore());
        // {player} is filled in, and because "say" is no command declared in plugin.yml,
        // Server.dispatchCommand only logs it.
        assertTrue(log.contains("Vanilla command, not run by the stand-in: /say Alice won"));
        assertTrue(Files.readString(folder().resolve("cooldowns.yml")).contains(alice.getUniqueId().toString()));

        // The second claim is refused and, as the next line checks, grants nothing more.
        assertTrue(type(alice, "daily").matches("\\[Daily] You already claimed .* Come back in (\\d+[hms] ?)+\\."));
        assertEquals(2, count(alice, Material.DIAMOND));
        assertTrue(type(console, "daily").startsWith("[Daily] Only a player can claim."));
    }

    @Test
    void rewardModesPickAllOneByWeightOrOneAtRandom() throws Exception {
        // A weight-0 reward next to BREAD, which sets no weight.
        String rewards = "\nrewards: [{id: gem, weight: 0, items: [{material: DIAMOND}]}, " + BREAD + "]\n";
        start("claim-on-join: false\nreward-mode: all" + rewards);
        Player alice = server.join("Alice");
        type(alice, "daily");
        // "all" grants every reward whatever its weight.
        assertEquals(List.of(1, 1), List.of(count(alice, Material.DIAMOND), count(alice, Material.BREAD)));

        reload("reward-mode: weighted-random" + rewards);
        giveForced("Alice", 30);
        // Across 30 forced weighted gives the weight-0 gem is never picked: diamonds stay at 1 and
        // bread goes from 1 to 31.
        assertEquals(List.of(1, 31), List.of(count(alice, Material.DIAMOND), count(alice, Material.BREAD)));

        reload("reward-mode: random" + rewards);
        giveForced("Alice", 30);
        // "random" ignores weights; all 30 picks landing on bread has chance 2^-30.
        assertTrue(count(alice, Material.DIAMOND) > 1);
        // 2 items from the first claim, plus 30, plus 30, gives 62.
        assertEquals(62, count(alice, Material.DIAMOND) + count(alice, Material.BREAD));
    }

    @Test
    void weightedRandomWithEveryWeightZeroStillPaysOut() throws Exception {
        // Every weight is zero, yet the claim below still pays out exactly one item.
        start("", "{id: a, weight: 0, items: [{material: DIAMOND}]}", "{id: b, weight: 0, items: [{material: BREAD}]}");
        Player alice = server.join("Alice");

        assertTrue(type(alice, "daily").endsWith("You claimed your daily reward!"));
        assertEquals(1, items(alice).size());
    }

    @Test
    void dailyModeOpensOnTheNextCalendarDay() throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // Noon yesterday in local time; in daily mode the claim opens on the new date even if
        // fewer than 24 hours have passed, for example 20 hours at 08:00.
        claimedAt("Alice", LocalDate.now(zone).minusDays(1).atTime(12, 0).atZone(zone).toInstant().toEpochMilli());
        start("reset-mode: daily", GEM);
        Player alice = server.join("Alice");

        assertTrue(type(alice, "daily").endsWith("You claimed your daily reward!"));
        assertTrue(type(alice, "daily").contains("Come back in"));
    }

    @Test
    void cooldownModeCountsFromTheLastClaim() throws Exception {
        // 7,200,000 ms ago is two hours, twice the 3600-second cooldown, so the claim is open
        // again.
        claimedAt("Alice", System.currentTimeMillis() - 7_200_000L);
        start("reset-mode: cooldown\ncooldown-seconds: 3600", GEM);
        Player alice = server.join("Alice");

        assertTrue(type(alice, "daily").endsWith("You claimed your daily reward!"));
        // Exactly 1h is left when the second claim falls in the same millisecond.
        assertTrue(type(alice, "daily").matches("(?s).*Come back in (1h|59m 5\\ds)\\."));
    }

    @Test
    void fullInventoryDropsOrDeniesTheRest() throws Exception {
        start("overflow: drop", GEM);
        Player alice = server.join("Alice");
        // 2304 dirt; the assertions that follow expect no room left for the diamonds.
        alice.getInventory().addItem(new ItemStack(Material.DIRT, 36 * 64));

        assertTrue(type(alice, "daily").endsWith("Your inventory was full - some items were dropped at your feet."));
        // The two diamonds are dropped together as one stack.
        assertEquals(Material.DIAMOND, server.getWorld().getDropped().get(0).getType());
        assertEquals(2, server.getWorld().getDropped().get(0).getAmount());

        reload("overflow: deny\nrewards: [" + GEM + "]\n");
        // With deny the console still reports success, while the player is told of the shortfall
        // and nothing more is dropped.
        assertTrue(type(console, "daily give Alice --force").contains("Gave Alice"));
        assertTrue(alice.getMessages().get(alice.getMessages().size() - 1).endsWith("some items could not be given."));
        assertEquals(1, server.getWorld().getDropped().size());
    }

    @Test
    void giveChecksItsArgumentsAndTheCooldownUnlessForced() throws Exception {
        start("", GEM);
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");

        // Bob is not op, so Server.isPermitted refuses any permission whose default is op or that
        // is not declared.
        assertEquals("[Daily] You do not have permission to do that.", type(bob, "daily give Alice"));
        assertEquals("[Daily] Usage: /daily give <player> [--force]", type(console, "daily give"));
        assertTrue(type(console, "daily give Carl").contains("Player 'Carl' is not online."));
        assertEquals("[Daily] Gave Alice their daily reward.", type(console, "daily give Alice"));
        long claimed = plugin.cooldowns().getLastClaim(alice.getUniqueId());
        assertTrue(type(console, "daily give Alice").matches("\\[Daily] Alice already claimed today \\((\\d+[hms] ?)+"
                + " until reset\\)\\. Add --force to bypass\\."));

        // Both the lower-case name and "force" without dashes are accepted, since getPlayerExact
        // ignores case.
        assertEquals("[Daily] Gave Alice their daily reward (forced).", type(console, "daily give alice force"));
        // A forced give leaves the recorded claim time unchanged; 4 diamonds come from two gives
        // of 2.
        assertEquals(claimed, plugin.cooldowns().getLastClaim(alice.getUniqueId()));
        assertEquals(4, count(alice, Material.DIAMOND));
        type(console, "daily give Bob --force");
        // Bob's forced give started no cooldown, so his own claim still works.
        assertTrue(type(bob, "daily").endsWith("You claimed your daily reward!"));
    }

    @Test
    void resetClearsTheCooldownOfAPlayerSeenBefore() throws Exception {
        start("", GEM);
        Player alice = server.join("Alice");
        type(alice, "daily");
        // Alice goes offline, so reset has to find her as a player seen before rather than as an
        // online one.
        alice.setOnline(false);

        assertEquals("[Daily] Usage: /daily reset <player>", type(console, "daily reset"));
        assertEquals("[Daily] Cleared Alice's daily cooldown.", type(console, "daily reset Alice"));
        assertEquals("[Daily] Alice had no active cooldown.", type(console, "daily reset Alice"));
        // No player named Carl was ever seen on this server.
        assertEquals("[Daily] Could not resolve a player named 'Carl'.", type(console, "daily reset Carl"));
        // The cleared entry is also gone from the saved file.
        assertFalse(Files.readString(folder().resolve("cooldowns.yml")).contains(alice.getUniqueId().toString()));
    }

    @Test
    void reloadRereadsConfigAndReports() throws Exception {
        start("", GEM);

        assertEquals("[Daily] DailyRewards config reloaded. 2 reward(s), mode=ALL.",
                reload("reward-mode: all\nrewards: [" + GEM + ", " + BREAD + "]\n"));
    }

    @Test
    void helpAndUnknownSubcommandShowAdminLinesOnlyToAdmins() throws Exception {
        start("", GEM);
        Player bob = server.join("Bob");

        // The console gets the header and four command lines; a player without admin rights gets
        // the header and the claim line only.
        assertEquals(5, type(console, "daily help").lines().count());
        assertEquals("[Daily] Unknown subcommand 'foo'.\n[Daily] DailyRewards commands:\n[Daily] /daily  claim your daily reward",
                type(bob, "daily foo"));
        assertEquals("[Daily] You do not have permission to do that.", type(bob, "daily reload"));
        assertEquals("[Daily] You do not have permission to do that.", type(bob, "daily reset Bob"));
    }

    @Test
    void tabCompletesSubcommandsByPermissionNamesAndForce() throws Exception {
        start("", GEM);
        Player alice = server.join("Alice");
        server.join("Bob");
        alice.setOp(true);

        assertEquals(List.of("help"), server.tabComplete(server.getPlayerExact("Bob"), "daily "));
        assertEquals(List.of(), server.tabComplete(server.getPlayerExact("Bob"), "daily give "));
        assertEquals(List.of("help", "give", "reload", "reset"), server.tabComplete(alice, "daily "));
        // The online player names are offered for the reset argument.
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(alice, "daily reset "));
        // The prefix "b" matches Bob regardless of case.
        assertEquals(List.of("Bob"), server.tabComplete(alice, "daily give b"));
        assertEquals(List.of("--force"), server.tabComplete(alice, "daily give Bob -"));
    }

    @Test
    void claimOnJoinWaitsFortyTicksAndGrantsOncePerReset() throws Exception {
        start("claim-on-join: true\nrewards: [" + GEM + "]\n");
        Player alice = server.join("Alice");
        ticks(39);
        assertEquals(0, count(alice, Material.DIAMOND));
        // The 40th tick after the join is the one that grants the reward.
        ticks(1);
        assertEquals(2, count(alice, Material.DIAMOND));

        // Alice joins again within the same reset period, and Bob leaves before his 40 ticks pass;
        // neither receives anything.
        server.join("Alice");
        Player bob = server.join("Bob");
        bob.setOnline(false);
        ticks(40);
        assertEquals(2, count(alice, Material.DIAMOND));
        assertEquals(0, count(bob, Material.DIAMOND));

        reload("claim-on-join: false\nrewards: [" + GEM + "]\n");
        Player carl = server.join("Carl");
        ticks(40);
        // After the reload turns claim-on-join off, a new player's join grants nothing.
        assertEquals(0, count(carl, Material.DIAMOND));
    }

    @Test
    void stopSavesCooldownsAndTheNextStartLoadsThem() throws Exception {
        start("", GEM);
        type(server.join("Alice"), "daily");
        // stop calls onDisable, which saves the cooldowns.
        server.stop();
        assertTrue(log.contains("DailyRewards disabled. Cooldowns saved."));

        server = new Server(dir.toFile());
        // null keeps the config.yml left by the first start, and the saved cooldown is read back.
        start(null);
        assertTrue(log.contains("Loaded 1 daily-reward cooldown(s)."));
        assertTrue(type(server.join("Alice"), "daily").contains("Come back in"));
    }

    @Test
    void malformedUuidInCooldownsIsSkipped() throws Exception {
        Files.createDirectories(folder());
        // One key is not a UUID and one is, so exactly one cooldown should load.
        Files.writeString(folder().resolve("cooldowns.yml"), "claims:\n  not-a-uuid: 5\n  " + UUID.randomUUID() + ": 5\n");
        start("", GEM);

        assertTrue(log.contains("Skipping malformed UUID in cooldowns.yml: 'not-a-uuid'"));
        assertTrue(log.contains("Loaded 1 daily-reward cooldown(s)."));
    }

    @Test
    void badRewardEntriesAreWarnedAndSkipped() throws Exception {
        // "just-text" is entry #1; WATER is a known material but not an item; {amount: 2} has no
        // material; a weight of -1 is treated as 0.
        start("", "just-text", "{id: bad, items: [{material: NOT_A_THING}, {material: WATER}, {amount: 2}]}",
                "{id: heavy, weight: -1, items: [{material: DIAMOND}, 'not-a-map']}");

        assertTrue(log.contains("rewards entry #1 is malformed - skipping it."));
        assertTrue(log.contains("Reward 'bad' has an invalid item material 'NOT_A_THING' - skipping it."));
        assertTrue(log.contains("Reward 'bad' has an invalid item material 'WATER' - skipping it."));
        assertTrue(log.contains("Reward 'bad' has an item with no material - skipping it."));
        assertTrue(log.contains("Reward 'bad' grants no items and no commands - skipping it."));
        assertTrue(log.contains("Reward 'heavy' has an invalid weight; treating it as 0."));
        // Only 'heavy' survives, because 'bad' ends up with no valid items and no commands.
        assertTrue(log.contains("DailyRewards enabled. 1 reward(s) loaded, mode=WEIGHTED_RANDOM. No external dependencies."));
    }

    @Test
    void noRewardsAtAllIsWarnedAndReported() throws Exception {
        start("rewards: []\n");
        Player alice = server.join("Alice");

        assertTrue(log.contains("No valid rewards are configured. /daily will report 'no reward' until you add some."));
        assertEquals("[Daily] There are no rewards configured right now. Tell an admin.", type(alice, "daily"));
        // With no reward to grant, no claim time is stored, and 0 is what getLastClaim returns for
        // a player who never claimed.
        assertEquals(0L, plugin.cooldowns().getLastClaim(alice.getUniqueId()));
    }
}
