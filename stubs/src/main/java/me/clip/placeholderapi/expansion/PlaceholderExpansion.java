// Stand-in for PlaceholderAPI, written from this plugin's calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Player;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays across PlaceholderAPI reloads. */
    public abstract boolean persist();

    public abstract String onPlaceholderRequest(Player player, String params);

    /**
     * Registers with no canRegister() check, which PlaceholderAPI makes before registering an
     * expansion.
     */
    public boolean register() { return PlaceholderAPI.register(this); }
}
