package dorsavik.lichdenskills;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Optional PlaceholderAPI support.
 */
final class Placeholders {

    interface Source {
        String value(Player player, String params);
    }

    private Placeholders() {
    }

    /**
     * Fill PlaceholderAPI in when it can answer, and return the text untouched when it
     * cannot.
     */
    static String resolve(Player player, String text) {
        // Text without '%' cannot hold a placeholder, so the lookup is skipped.
        if (player == null || text == null || text.indexOf('%') < 0) return text;
        if (!available()) return text;

        try {
            return PapiExpansion.set(player, text);
        } catch (RuntimeException | LinkageError ignored) {
            return text;
        }
    }

    static boolean available() {
        // This is checked on every call, so PlaceholderAPI being enabled or disabled later is
        // seen.
        return Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI");
    }

    /**
     * Registers the expansion; false when PlaceholderAPI is absent or refuses it.
     */
    static boolean register(LichdenSkills plugin, Source source) {
        if (!available()) return false;

        try {
            return new PapiExpansion(plugin, source).register();
        } catch (RuntimeException | LinkageError error) {
            plugin.getLogger().warning("PlaceholderAPI expansion not registered: " + error.getMessage());
            return false;
        }
    }
}
