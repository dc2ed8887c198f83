package dorsavik.lichdenskills;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Every player's Skilltree, one file each, keyed by UUID. */
final class Users {

    private final Map<UUID, SkillData> cache = new ConcurrentHashMap<>();
    private final File dir;
    private final Logger log;

    Users(File directory, Logger log) {
        this.dir = directory;
        this.log = log;
    }

    /** The cached data, loaded from disk (or created) on first use. */
    SkillData get(UUID who) {
        // read runs inside computeIfAbsent, so each UUID is loaded once. read must never touch the
        // cache itself.
        return cache.computeIfAbsent(who, this::read);
    }

    /**
     * Never loads; null when the player is not cached.
     */
    SkillData cached(UUID who) {
        return cache.get(who);
    }

    private SkillData read(UUID who) {
        SkillData fresh = new SkillData(who);
        File file = new File(dir, who + ".yml");
        if (!file.isFile()) return fresh;
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        ConfigurationSection skills = yml.getConfigurationSection("skills");
        if (skills != null)
            for (String key : skills.getKeys(false)) {
                ConfigurationSection block = skills.getConfigurationSection(key);
                if (block == null) continue;
                // Skill ids are lowercased, so keys written in any case land on the same skill.
                String id = key.toLowerCase(Locale.ROOT);
                fresh.setLevel(id, block.getInt("level", 0));
                fresh.setXp(id, block.getDouble("xp", 0));
            }
        ConfigurationSection stats = yml.getConfigurationSection("statistics");
        if (stats != null)
            for (String name : stats.getKeys(false))
                fresh.setStatistic(name, stats.getLong(name, -1));
        // Freshly read data has nothing to save.
        fresh.clean();
        return fresh;
    }

    /** Writes the data to its file if it has changed. */
    void save(SkillData data) {
        if (data == null || !data.dirty()) return;
        YamlConfiguration yml = new YamlConfiguration();
        yml.options().setHeader(List.of(
                "LichdenSkills. One player's Skilltree: a level and an xp figure per skill.",
                "Stats are not stored - they are worked out from these levels every time.",
                "Written by the plugin; deleting this file resets the player to nothing."));
        yml.set("uuid", data.uuid.toString());
        // Every skill that has a level or xp, with both figures.
        Set<String> ids = new TreeSet<>(data.levels().keySet());
        ids.addAll(data.allXp().keySet());
        for (String id : ids) {
            yml.set("skills." + id + ".level", data.level(id));
            yml.set("skills." + id + ".xp", data.xp(id));
        }
        for (Map.Entry<String, Long> s : data.allStatistics().entrySet())
            yml.set("statistics." + s.getKey(), s.getValue());
        try {
            // If the folder cannot be made, nothing is written and the data stays dirty, so a
            // later save tries again.
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            yml.save(new File(dir, data.uuid + ".yml"));
            // Marked clean only after a successful write, so a failed write is retried.
            data.clean();
        } catch (IOException e) {
            log.warning("Could not save " + data.uuid + ": " + e.getMessage());
        }
    }

    void saveAll() {
        for (SkillData data : cache.values()) save(data);
    }

    void unload(UUID who) {
        // A player who was not cached saves nothing; data whose save failed stays cached, so a
        // later save tries again.
        SkillData data = cache.get(who);
        save(data);
        if (data != null && !data.dirty()) cache.remove(who, data);
    }

    int loaded() {
        return cache.size();
    }

    /** Every player with a save file. */
    List<UUID> known() {
        List<UUID> found = new ArrayList<>();
        File[] files = dir.listFiles((d, n) -> n.endsWith(".yml"));
        // listFiles gives null when the folder is missing or unreadable.
        if (files == null) return found;
        for (File f : files) {
            try {
                // Drops ".yml" to leave the UUID text.
                found.add(UUID.fromString(f.getName().substring(0, f.getName().length() - 4)));
            } catch (IllegalArgumentException ignored) {
                // not named after a UUID
            }
        }
        return found;
    }
}
