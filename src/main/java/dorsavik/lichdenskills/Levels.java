package dorsavik.lichdenskills;

import org.bukkit.configuration.ConfigurationSection;

/**
 * The level curve:
 *   xp_to_next(L) = multiplier * L^2 + base
 * Both values default to 100.
 */
final class Levels {

    private double multiplier = 100.0;
    private double base = 100.0;

    void configure(ConfigurationSection curve) {
        if (curve == null) return;
        // Missing keys fall back to 100; a null section keeps the current values.
        this.multiplier = curve.getDouble("multiplier", 100.0);
        this.base = curve.getDouble("base", 100.0);
    }

    /** XP needed to move from {@code level} to {@code level + 1}. */
    double toNext(int level) {
        // Squaring in double avoids int overflow at high levels; level 3 with the defaults needs
        // 100 * 9 + 100 = 1000.
        return multiplier * level * level + base;
    }

    /** Progress through the current level, 0..1, for the action bar. */
    double progress(int level, double xp) {
        double need = toNext(level);
        // A curve giving zero or less counts as a full bar, so there is no division by zero.
        if (need <= 0) return 1.0;
        return Math.max(0.0, Math.min(1.0, xp / need));
    }
}
