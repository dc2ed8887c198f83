// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;

/** A command from plugin.yml, run by its plugin. */
public class PluginCommand extends Command {
    private final Plugin plugin;
    private final CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(String name, Plugin plugin, CommandExecutor executor) {
        super(name);
        this.plugin = plugin;
        this.executor = executor;
    }

    public Plugin getPlugin() { return plugin; }

    public CommandExecutor getExecutor() { return executor; }

    /**
     * When unset, Bukkit asks the executor if it is a TabCompleter, whereas Server.tabComplete
     * here offers nothing.
     */
    public TabCompleter getTabCompleter() { return completer; }

    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
}
