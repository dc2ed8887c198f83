/*
 * Keeps one player's per-skill levels and xp plus statistic values, all in string-keyed maps, and
 * tracks whether anything changed since the last clean(). Every setter and clear method sets the
 * dirty flag, so a caller can test dirty() and then call clean() once the state is stored. Reads
 * of absent keys fall back to defaults instead of null.
 */
package dorsavik.lichdenskills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One player's levels, xp and statistic baselines, keyed by the skill id in skills.yml.
 */
final class SkillData {

    final UUID uuid;

    private final Map<String, Integer> levels = new HashMap<>();
    private final Map<String, Double> xp = new HashMap<>();
    private final Map<String, Long> statistics = new HashMap<>();

    private boolean dirty;

    SkillData(UUID uuid) {
        this.uuid = uuid;
    }

    int level(String skill) {
        return levels.getOrDefault(skill, 0);
    }

    double xp(String skill) {
        return xp.getOrDefault(skill, 0.0);
    }

    /**
     * Sums every stored level, so skills with no entry add nothing and an empty map gives 0;
     * levels 3 and 5 give 8.
     */
    int power() {
        int total = 0;
        for (int level : levels.values()) total += level;
        return total;
    }

    void setLevel(String skill, int level) {
        // Negative input is stored as 0, e.g. setLevel("x", -2) records 0; xp is floored at 0 the
        // same way below.
        levels.put(skill, Math.max(0, level));
        dirty = true;
    }

    void setXp(String skill, double amount) {
        xp.put(skill, Math.max(0d, amount));
        dirty = true;
    }

    /**
     * The stored statistic value under that key (a rule's skill/name), or -1 when none has been
     * recorded.
     */
    long statistic(String key) {
        return statistics.getOrDefault(key, -1L);
    }

    void setStatistic(String key, long value) {
        // Stored as given, with no floor, unlike levels and xp.
        statistics.put(key, value);
        dirty = true;
    }

    /**
     * These three return the live maps, so edits made through them change this object without
     * setting the dirty flag.
     */
    Map<String, Integer> levels() {
        return levels;
    }

    Map<String, Double> allXp() {
        return xp;
    }

    Map<String, Long> allStatistics() {
        return statistics;
    }

    void clear(String skill) {
        // Statistic values are kept by both clear methods; only levels and xp are removed.
        levels.remove(skill);
        xp.remove(skill);
        dirty = true;
    }

    void clearAll() {
        levels.clear();
        xp.clear();
        dirty = true;
    }

    boolean dirty() {
        return dirty;
    }

    void clean() {
        dirty = false;
    }
}
