// Stand-in for the Paper server API, written from this plugin's calls; it also does the host's part.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/**
 * The host: loads plugin jars from plugin.yml, runs their commands, keeps the players and worlds,
 * and prints what players would see, colour codes stripped. Plugin files live in plugins/NAME/
 * under the given folder.
 */
public class Server {
    private final File root;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Map<String, String> permissions = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender("console", true);

    public Server(File root, PrintStream out) {
        this.root = root;
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) { out.println(ChatColor.stripColor(line)); }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public CommandSender getConsoleSender() { return console; }

    public Collection<Player> getOnlinePlayers() {
        List<Player> online = new ArrayList<>();
        for (Player player : players.values()) if (player.isOnline()) online.add(player);
        return online;
    }

    public Player getPlayerExact(String name) {
        // Names match case-sensitively here, whereas Bukkit's getPlayerExact ignores case.
        Player player = players.get(name);
        return player != null && player.isOnline() ? player : null;
    }

    /**
     * An unknown name creates a world here, whereas Bukkit's getWorld returns null for a world
     * that is not loaded.
     */
    public World getWorld(String name) { return worlds.computeIfAbsent(name, key -> new World(this, key)); }

    /** The player of that name, online or not, created at the spawn of "world" on first sight. */
    public Player player(String name) {
        return players.computeIfAbsent(name, key -> new Player(key, new Location(getWorld("world"), 0, 64, 0)));
    }

    /** Whether plugin.yml gives the node to everyone by default. */
    public boolean grantedByDefault(String node) { return "true".equalsIgnoreCase(permissions.get(node)); }

    /** An enabled plugin without code, known by name and version only. */
    public Plugin addPlugin(String name, String version) {
        Plugin plugin = new Plugin(new PluginDescriptionFile(name, version, null));
        plugin.setEnabled(true);
        pluginManager.addPlugin(plugin);
        return plugin;
    }

    /** Reads plugin.yml, creates the main class through a parent-first class loader and enables it. */
    public JavaPlugin loadPlugin(File jar) throws Exception {
        Map<?, ?> yml;
        try (JarFile file = new JarFile(jar); InputStream in = file.getInputStream(file.getEntry("plugin.yml"))) {
            yml = new Yaml().load(in);
        }
        Map<String, String> perms = new LinkedHashMap<>();
        if (yml.get("permissions") instanceof Map<?, ?> nodes) {
            // A default of "not op" is kept as text, but grantedByDefault honours only "true", so
            // non-operators never get such a node; Bukkit grants it to them.
            nodes.forEach((node, spec) -> perms.put(String.valueOf(node),
                    spec instanceof Map<?, ?> m && m.get("default") != null ? String.valueOf(m.get("default")) : "op"));
        }
        List<String> names = new ArrayList<>();
        // Only the command names are read, whereas Bukkit also registers each command's aliases,
        // usage and permission from plugin.yml.
        if (yml.get("commands") instanceof Map<?, ?> list) list.keySet().forEach(key -> names.add(String.valueOf(key)));
        PluginDescriptionFile description = new PluginDescriptionFile(String.valueOf(yml.get("name")),
                String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));

        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(new File(root, "plugins"), description.getName()), jar,
                logger(description.getName()));
        permissions.putAll(perms);
        for (String name : names) commands.put(name.toLowerCase(Locale.ROOT), new PluginCommand(name, plugin, plugin));
        pluginManager.addPlugin(plugin);
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (RuntimeException | LinkageError e) {
            print("[" + plugin.getName() + "] SEVERE: Error occurred while enabling: " + e);
            e.printStackTrace();
            plugin.setEnabled(false);
        }
        return plugin;
    }

    private Logger logger(String name) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (isLoggable(record)) print("[" + name + "] " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
                flush();
            }
        });
        return logger;
    }

    public PluginCommand getPluginCommand(String name, Plugin plugin) {
        PluginCommand command = commands.get(name.toLowerCase(Locale.ROOT));
        return command != null && command.getPlugin() == plugin ? command : null;
    }

    /** Runs a command line (without its slash) for the sender; an unknown command says so. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] words = line.trim().split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        try {
            // The executor runs without Bukkit's check of the command's permission, and a false
            // result prints no usage message, unlike Bukkit's PluginCommand.
            return command.getExecutor().onCommand(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            print("[" + command.getPlugin().getName() + "] SEVERE: Unhandled exception executing /" + line + ": " + e);
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
    }

    /** The completions for a partly typed line; the word being typed is the last argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.split(" ", -1);
        PluginCommand command = commands.get(words[0].toLowerCase(Locale.ROOT));
        TabCompleter completer = command == null ? null : command.getTabCompleter();
        if (completer == null || !command.getPlugin().isEnabled()) return List.of();
        return completer.onTabComplete(sender, command, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Disables the plugins with code, last loaded first. */
    public void stop() {
        List<Plugin> loaded = pluginManager.getPlugins();
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (loaded.get(i) instanceof JavaPlugin plugin && plugin.isEnabled()) {
                plugin.onDisable();
                plugin.setEnabled(false);
            }
        }
    }
}
