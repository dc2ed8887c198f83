// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.plugin;

/** A plugin the server knows; one given on the command line without code is only a name and version. */
public class Plugin {
    private PluginDescriptionFile description;
    private boolean enabled;

    public Plugin(PluginDescriptionFile description) { this.description = description; }

    protected void setDescription(PluginDescriptionFile description) { this.description = description; }

    public String getName() { return description.getName(); }

    public PluginDescriptionFile getDescription() { return description; }

    public boolean isEnabled() { return enabled; }

    /**
     * Only flips the flag; Paper's JavaPlugin also runs onEnable or onDisable.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
