// Stand-in for the Minecraft server and the Bukkit API; not Bukkit's code.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The stand-in Minecraft server: one plugin, one world, players who join and type commands, and ticks.
 * Its {@link #main} is the console that a server owner starts the plugin with.
 */
public final class Server {

    private static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World();
    /** Every player named so far, by lower-case name. */
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("console") {
        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };
    private Map<?, ?> permissions = Map.of();
    private JavaPlugin plugin;

    /** A server whose files live under {@code folder}. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Loads the plugin whose plugin.yml {@code loader} holds, into plugins/NAME/, and enables it. */
    public JavaPlugin load(ClassLoader loader) throws Exception {
        Map<?, ?> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("The plugin jar holds no plugin.yml");
            }
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        Map<?, ?> commands = (Map<?, ?>) description.get("commands");
        plugin.init(this, name, commands == null ? List.of() : commands.keySet().stream().map(String::valueOf).toList(),
                new File(folder, "plugins/" + name));
        if (description.get("permissions") instanceof Map<?, ?> declared) {
            permissions = declared;
        }
        plugin.onEnable();
        return plugin;
    }

    /** Disables the plugin, as the server stops. */
    public void stop() {
        plugin.onDisable();
    }

    /** plugin.yml's default: true for everyone, op for operators, false for nobody; undeclared is op. */
    public boolean isPermitted(boolean op, String permission) {
        String def = permissions.get(permission) instanceof Map<?, ?> declared
                ? Objects.toString(declared.get("default"), "op") : "op";
        return def.equals("true") || op && def.equals("op");
    }

    /** The player joins, and the join event fires. */
    public Player join(String name) {
        Player player = getOfflinePlayer(name);
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player of this name, first seen now if never named before. */
    public Player getOfflinePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
    }

    /** The online player of this name, in any case, or null. */
    public Player getPlayerExact(String name) {
        Player player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.isOnline() ? player : null;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    /** Runs {@code label args...}; a label that the plugin did not declare is a vanilla command, not run here. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = strip(commandLine).split(" ");
        PluginCommand command = plugin.getCommand(words[0]);
        if (command == null) {
            LOG.info("Vanilla command, not run by the stand-in: /" + strip(commandLine));
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** The completions of the last word of a typed command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = strip(commandLine).split(" ", -1);
        PluginCommand command = plugin.getCommand(words[0]);
        return command == null ? List.of()
                : command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private static String strip(String commandLine) {
        return commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public World getWorld() {
        return world;
    }

    /** One console line: a verb of the README's console, or else a command that the console types. */
    private void console(String line) {
        String[] words = line.split(" ", 3);
        try {
            switch (words[0]) {
                case "join" -> join(words[1]);
                case "quit" -> getOfflinePlayer(words[1]).setOnline(false);
                case "op" -> getOfflinePlayer(words[1]).setOp(true);
                case "as" -> {
                    Player player = getPlayerExact(words[1]);
                    if (player == null) {
                        System.out.println("[server] " + words[1] + " is not online");
                    } else {
                        dispatchCommand(player, words[2]);
                    }
                }
                case "tab" -> System.out.println("[tab] " + tabComplete(
                        words[1].equals("console") ? console : getOfflinePlayer(words[1]), words[2]));
                case "inv" -> System.out.println("[" + words[1] + "'s inventory] " + ChatColor.stripColor(
                        Arrays.stream(getOfflinePlayer(words[1]).getInventory().getContents())
                                .filter(Objects::nonNull).toList().toString()));
                default -> dispatchCommand(console, line);
            }
        } catch (ArrayIndexOutOfBoundsException ex) {
            System.out.println("[server] '" + words[0] + "' needs more words; see the README");
        } catch (RuntimeException ex) {
            LOG.log(Level.SEVERE, "Error running '" + line + "'", ex);
        }
    }

    /** The console: {@code java -jar <this jar> <plugin jar>}, then one line at a time from standard input. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -jar bukkit-stand-in-1.0.jar <plugin jar>");
            System.exit(2);
        }
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        System.setErr(System.out); // one stream, so log lines and chat keep their order
        Server server = new Server(new File("."));
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread t = new Thread(task, "Server thread");
            t.setDaemon(true);
            return t;
        });
        ClassLoader loader = new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()},
                Server.class.getClassLoader());
        thread.submit(() -> server.load(loader)).get();
        thread.scheduleAtFixedRate(server.scheduler::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("stop"); ) {
            String typed = line.stripLeading();
            if (!typed.isBlank()) {
                thread.submit(() -> server.console(typed)).get();
            }
        }
        thread.submit(server::stop).get();
    }
}
