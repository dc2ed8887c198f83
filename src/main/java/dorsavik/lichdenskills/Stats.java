package dorsavik.lichdenskills;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

/** The stats skills grant, and what their points turn into.
 *
 *  Each figure is points times a per-point value, or a curve, limited by a cap; all are read
 *  from the stats configuration with defaults in code. */
final class Stats {

    /**
     * These are also configuration section names, except the two crit stats, which read from
     * "crit".
     */
    static final String
            HEALTH = "health", STRENGTH = "strength", TOUGHNESS = "toughness",
            REGENERATION = "regeneration", LUCK = "luck", WISDOM = "wisdom",
            CRIT_CHANCE = "crit-chance", CRIT_DAMAGE = "crit-damage";

    static final List<String> ALL = List.of(HEALTH, STRENGTH, TOUGHNESS, REGENERATION, LUCK,
            WISDOM, CRIT_CHANCE, CRIT_DAMAGE);

    /** The stats configuration, read on every lookup. */
    private ConfigurationSection config;

    /**
     * Until this is called, every figure uses its default in code.
     */
    void configure(ConfigurationSection root) { this.config = root; }

    private ConfigurationSection at(String section) {
        return config == null ? null : config.getConfigurationSection(section);
    }

    /** Falls back to the code's default where the configuration has nothing. */
    private double read(String section, String key, double fallback) {
        ConfigurationSection s = at(section);
        return s == null ? fallback : s.getDouble(key, fallback);
    }

    /** On unless the configuration says otherwise; both crit stats share the "crit" section. */
    boolean enabled(String stat) {
        ConfigurationSection s = at(stat.startsWith("crit") ? "crit" : stat);
        // An absent section means the stat is on.
        return s == null || s.getBoolean("enabled", true);
    }

    /** Every stat's total points, in the order of {@link #ALL}. */
    Map<String, Double> points(Skills skills, SkillData data) {
        Map<String, Double> totals = new LinkedHashMap<>();
        // Every stat starts at 0, so all appear even without grants. Grants to stats outside ALL
        // are added after them.
        for (String stat : ALL) totals.put(stat, 0D);
        for (Skills.Skill skill : skills.all()) {
            int level = data.level(skill.id);
            // Level 0 or below grants nothing.
            if (level <= 0) continue;
            for (Skills.Grant grant : skill.grants)
                totals.merge(grant.stat(), grant.at(level), Double::sum);
        }
        return totals;
    }

    /** Points a player has in one stat. */
    double points(Skills skills, SkillData data, String stat) {
        double total = 0;
        for (Skills.Skill skill : skills.all()) {
            int level = data.level(skill.id);
            if (level <= 0) continue;
            for (Skills.Grant grant : skill.grants)
                if (grant.stat().equals(stat)) total += grant.at(level);
        }
        return total;
    }

    /** Bonus maximum health. */
    double health(double points) {
        return cap(points * read(HEALTH, "per-point", 1.0), read(HEALTH, "cap", 40));
    }

    double strength(double points) {
        return cap(points * read(STRENGTH, "per-point", 0.004), read(STRENGTH, "cap", 0.5));
    }

    /** Fraction of damage reduced, on a curve of "base" and "modifier". */
    double toughness(double points) {
        // This approaches 1 but never reaches it. With the defaults, 100 points give 1 - 1.01^-30
        // ≈ 0.258, under the 0.4 cap.
        return cap(1 - Math.pow(read(TOUGHNESS, "base", 1.01),
                -read(TOUGHNESS, "modifier", 0.3) * points), read(TOUGHNESS, "cap", 0.4));
    }

    double regeneration(double points) {
        return cap(points * read(REGENERATION, "per-point", 0.02), read(REGENERATION, "cap", 1.0));
    }

    /** Chance of a double drop. */
    double doubleDrop(double points) { return cap(points * read(LUCK, "double-drop-per-point", 0.001), read(LUCK, "double-drop-cap", 0.15)); }

    /** Value for the luck attribute. */
    double luckAttribute(double points) {
        return cap(points * read(LUCK, "attribute-per-point", 0.02), read(LUCK, "attribute-cap", 4.0));
    }

    /** Fractional experience bonus. */
    double experience(double points) {
        return cap(points * read(WISDOM, "experience-per-point", 0.004), read(WISDOM, "experience-cap", 0.5));
    }

    /** Fraction taken off anvil costs, on the same kind of curve as toughness. */
    double anvilDiscount(double points) {
        // With the defaults, 100 points give 1 - 1.025^-10 ≈ 0.219, under the 0.5 cap.
        return cap(1 - Math.pow(read(WISDOM, "anvil-base", 1.025),
                -read(WISDOM, "anvil-modifier", 0.1) * points), read(WISDOM, "anvil-cap", 0.5));
    }

    /** Chance that a hit is critical. */
    double critChance(double points) {
        return cap(points * read("crit", "chance-per-point", 0.01), read("crit", "chance-cap", 0.5));
    }

    double critDamage(double points) {
        return cap(points * read("crit", "damage-per-point", 0.01), read("crit", "damage-cap", 1.0));
    }

    /** The multiplier every critical hit has before its added damage. */
    double critBase() { return read("crit", "base-multiplier", 1.25); }

    /** Whether a stat's points have reached its cap. */
    boolean capped(String stat, double points) {
        return switch (stat) {
            // The 1e-9 margin lets floating rounding count as reaching the cap. Luck is judged by
            // its double-drop cap only, and wisdom by its experience cap only.
            case HEALTH -> health(points) >= read(HEALTH, "cap", 40) - 1e-9;
            case STRENGTH -> strength(points) >= read(STRENGTH, "cap", 0.5) - 1e-9;
            case TOUGHNESS -> toughness(points) >= read(TOUGHNESS, "cap", 0.4) - 1e-9;
            case REGENERATION -> regeneration(points) >= read(REGENERATION, "cap", 1) - 1e-9;
            case LUCK -> doubleDrop(points) >= read(LUCK, "double-drop-cap", 0.15) - 1e-9;
            case WISDOM -> experience(points) >= read(WISDOM, "experience-cap", 0.5) - 1e-9;
            case CRIT_CHANCE -> critChance(points) >= read("crit", "chance-cap", 0.5) - 1e-9;
            case CRIT_DAMAGE -> critDamage(points) >= read("crit", "damage-cap", 1.0) - 1e-9;
            default -> false;
        };
    }

    /**
     * The result is also floored at 0, so negative points, per-point values or caps give 0.
     */
    private static double cap(double value, double limit) { return Math.max(0, Math.min(value, limit)); }
}
