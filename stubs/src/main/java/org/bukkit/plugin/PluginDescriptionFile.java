// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/** What plugin.yml says: name, version, main class, commands and permission defaults. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final List<String> commands;
    private final Map<String, String> permissions;

    public PluginDescriptionFile(String name, String version, String main, List<String> commands,
                                 Map<String, String> permissions) {
        this.name = name;
        this.version = version;
        this.main = main;
        this.commands = commands;
        this.permissions = permissions;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }

    public List<String> getCommands() { return commands; }

    /** Permission node to its default: true, false, op or not op. */
    public Map<String, String> getPermissions() { return permissions; }
}
