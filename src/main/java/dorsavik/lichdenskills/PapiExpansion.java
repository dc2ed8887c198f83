package dorsavik.lichdenskills;

import java.util.Locale;

import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI, when it is there at all. Kept apart so the one plugin that must not be
 * required can never be referenced by the code that runs without it.
 */
final class PapiExpansion extends PlaceholderExpansion {

    /**
     * Only called after Placeholders.available(), so this class is loaded only when PlaceholderAPI
     * is enabled.
     */
    static String set(Player player, String text) {
        return PlaceholderAPI.setPlaceholders(player, text);
    }

    private final LichdenSkills plugin;
    private final Placeholders.Source source;

    PapiExpansion(LichdenSkills plugin, Placeholders.Source source) {
        this.plugin = plugin;
        this.source = source;
    }

    @Override
    public @NotNull String getIdentifier() {
        // This is the placeholder prefix, so requests look like %lichdenskills_<params>%.
        return "lichdenskills";
    }

    @Override
    public @NotNull String getAuthor() {
        return "ExampleAuthor";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /**
     * Kept across PlaceholderAPI reloads.
     */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onPlaceholderRequest(Player player, @NotNull String params) {
        // Params are lowercased, so placeholder names match in any case.
        String value = source.value(player, params.toLowerCase(Locale.ROOT));
        // A null from the source becomes an empty string, so unknown values print as nothing.
        return value == null ? "" : value;
    }
}
