// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.plugin;

/** What plugin.yml says of a plugin: name, version and main class. */
public class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() { return name; }

    public String getVersion() { return version; }

    public String getMain() { return main; }
}
