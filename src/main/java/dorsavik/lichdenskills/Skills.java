/*
 * Reads skill definitions from a YAML file into an insertion-ordered map, sorted by row and then
 * order, and answers lookups by id, per-row lists and the highest row used. Each call to load
 * replaces what was held before; a missing file or missing skills block leaves no skills. Every
 * skill carries grants that pay a stat value for each full interval of levels.
 */
package dorsavik.lichdenskills;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The skill definitions, read from skills.yml.
 */
final class Skills {

    /**
     * One stat a level pays for: {@code value} points for every {@code every} levels.
     */
    record Grant(String stat, double value, int every) {

        double at(int level) {
            // Integer division counts only whole intervals: value 0.5, every 10, level 25 gives 25
            // / 10 = 2, so 1.0. load always builds grants with every of at least 1, so the
            // division never hits zero.
            return value * (level / every);
        }
    }

    static final class Skill {
        final String id;
        final Material icon;
        final int row;
        final int order;
        final int maxLevel;
        final List<Grant> grants;

        Skill(String id, Material icon, int row, int order, int maxLevel, List<Grant> grants) {
            this.id = id;
            this.icon = icon;
            this.row = row;
            this.order = order;
            this.maxLevel = maxLevel;
            this.grants = grants;
        }
    }

    private final Map<String, Skill> byId = new LinkedHashMap<>();

    void load(File file, Logger logger) {
        // Clearing first means a reload drops skills removed from the file, and an early return
        // below leaves the map empty.
        byId.clear();

        if (!file.isFile()) {
            logger.severe("skills.yml is missing; the Skilltree has no skills.");
            return;
        }

        ConfigurationSection section = YamlConfiguration.loadConfiguration(file).getConfigurationSection("skills");

        if (section == null) {
            logger.severe("skills.yml has no skills: block.");
            return;
        }

        List<Skill> loaded = new ArrayList<>();

        for (String key : section.getKeys(false)) {
            ConfigurationSection node = section.getConfigurationSection(key);

            if (node == null) continue;
            if (!node.getBoolean("enabled", true)) continue;

            // Ids are lowercased to match get; keys differing only in case share one id, and the
            // one later in sorted order replaces the earlier in byId.
            String id = key.toLowerCase(Locale.ROOT);
            Material icon = Material.matchMaterial(node.getString("icon", "BOOK"));

            if (icon == null) {
                logger.warning("Skill " + id + " names an icon that does not exist, using a book.");
                icon = Material.BOOK;
            }

            // Absent max-level means 100; zero or negative values become 1.
            int maxLevel = Math.max(1, node.getInt("max-level", 100));
            List<Grant> grants = new ArrayList<>();

            for (Map<?, ?> raw : node.getMapList("stats")) {
                Object stat = raw.get("stat");
                Object value = raw.get("value");
                Object every = raw.get("every");

                if (stat == null || value == null) continue;

                // Missing every defaults to 1, and 0 or negatives are raised to 1, so Grant.at
                // never divides by zero.
                int interval = every == null ? 1 : Math.max(1, ((Number) every).intValue());
                grants.add(new Grant(String.valueOf(stat).toLowerCase(Locale.ROOT), ((Number) value).doubleValue(), interval));
            }

            if (grants.isEmpty()) {
                logger.warning("Skill " + id + " pays no stats, so levelling it does nothing.");
            }

            // Row defaults to 1 and is at least 1; order defaults to 1 with no floor.
            loaded.add(new Skill(id, icon, Math.max(1, node.getInt("row", 1)), node.getInt("order", 1), maxLevel, grants));
        }

        // Ties on row and order keep file order, as List.sort is stable; since byId keeps
        // insertion order, all, ids and row follow this sequence.
        loaded.sort((a, b) -> a.row != b.row ? Integer.compare(a.row, b.row) : Integer.compare(a.order, b.order));

        for (Skill skill : loaded) {
            byId.put(skill.id, skill);
        }
    }

    Skill get(String id) {
        // Lookup ignores case, and a null id gives null rather than throwing.
        return id == null ? null : byId.get(id.toLowerCase(Locale.ROOT));
    }

    Collection<Skill> all() {
        return byId.values();
    }

    List<String> ids() {
        // A copy, so callers may change the list without touching the loaded skills.
        return new ArrayList<>(byId.keySet());
    }

    int count() {
        return byId.size();
    }

    /**
     * The skills on one grid row, in row and order sequence.
     */
    List<Skill> row(int row) {
        List<Skill> out = new ArrayList<>();

        for (Skill skill : byId.values()) {
            if (skill.row == row) out.add(skill);
        }

        return out;
    }

    /**
     * The highest row any skill uses, or 0 when there are no skills.
     */
    int rows() {
        int rows = 0;
        // Starts at 0 for an empty map; since load raises every row to at least 1, any loaded
        // skill makes this at least 1.
        for (Skill skill : byId.values()) rows = Math.max(rows, skill.row);

        return rows;
    }
}
