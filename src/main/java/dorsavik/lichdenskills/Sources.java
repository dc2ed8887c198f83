package dorsavik.lichdenskills;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;

/** What each skill takes XP from, read from one file per skill.
 *
 *  A file with a top-level {@code trigger} keys its sources by block or creature name; a file
 *  without one holds rules that each name their own trigger. */
final class Sources {

    /** Trigger names are written in the yml and uppercased, with '-' turned into '_', to match here. */
    enum Trigger {
        BLOCK_BREAK,
        ENTITY_MELEE,
        ENTITY_PROJECTILE,
        FISHING,
        DAMAGE_TAKEN, STATISTIC, BREW, SPLASH, CONSUME,
        ENCHANT,
        ANVIL,
        GRINDSTONE,

        UNKNOWN;

        /**
         * Null or unrecognised text gives UNKNOWN rather than throwing, so " block-break " and
         * "BLOCK_BREAK" both match BLOCK_BREAK.
         */
        static Trigger of(String text) {
            if (text == null) return UNKNOWN;
            try { return valueOf(text.trim().toUpperCase(Locale.ROOT).replace('-', '_')); }
            catch (IllegalArgumentException e) { return UNKNOWN; }
        }
    }

    /** A block that pays when broken. */
    record BlockSource(String skill, double xp, int age, boolean ignorePlaced) {}

    /** A creature that pays when killed. */
    record EntitySource(String skill, double xp) {}

    /** A source that names its own trigger. Unset material fields are null. */
    static final class Rule {
        String skill;
        /** The source's key in the yml. */
        String name;
        Trigger trigger = Trigger.UNKNOWN;
        /** Xp awarded per occurrence, or per half-heart with per-damage. */
        double xp;

        Material item;
        Material ingredient;
        /** Materials read from {@code ingredient-not}; empty when the list is absent. */
        Set<Material> ingredientNot = Set.of();
        String pool = "";
        String tier = "";
        String cause = "";
        String excludeCause = "";
        String from = "";
        boolean perDamage, perLevel, mustSurvive;
        /** A statistic name, and how many steps of it are worth the listed xp. */
        String statistic = "";
        int per = 1;
        long minimum;
        Material left, right;
        String leftCategory = "";
    }

    /**
     * Keyed by material, so a later key or skill file naming the same block replaces the earlier
     * entry, and the last one read wins.
     */
    private final Map<Material, BlockSource> blocks = new EnumMap<>(Material.class);
    private final Map<EntityType, EntitySource> melee = new EnumMap<>(EntityType.class);
    private final Map<EntityType, EntitySource> projectile = new EnumMap<>(EntityType.class);
    private final List<Rule> rules = new ArrayList<>();
    private final Set<Material> fishingTreasure = new HashSet<>();
    private int count;

    /**
     * Clears everything first so a reload starts empty. A skill with no file or no sources section
     * is warned about and skipped, and the others still load.
     */
    void load(File dir, Skills skills, Logger log) {
        blocks.clear();
        melee.clear();
        projectile.clear();
        rules.clear();
        fishingTreasure.clear();
        count = 0;
        for (String id : skills.ids()) {
            File file = new File(dir, id + ".yml");
            if (!file.isFile()) { log.warning("No XP sources for " + id + "; nothing will level it."); continue; }
            YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
            ConfigurationSection sources = yml.getConfigurationSection("sources");
            if (sources == null) { log.warning("sources/" + id + ".yml has no sources: block."); continue; }
            // A known top-level trigger makes every key a block or creature name. A missing or
            // unknown one makes every key a rule with its own trigger.
            Trigger trigger = Trigger.of(yml.getString("trigger"));
            for (String name : sources.getKeys(false)) {
                ConfigurationSection s = sources.getConfigurationSection(name);
                if (s == null) continue;
                // Of the keyed triggers, only BLOCK_BREAK, ENTITY_MELEE and ENTITY_PROJECTILE
                // store anything.
                if (trigger != Trigger.UNKNOWN) keyed(id, trigger, name, s, log);
                else rule(id, name, s, log);
                // Counts every section read, including ones rejected below with a warning.
                count++;
            }
            // Fishing treasure materials; unknown names are skipped.
            for (String pooled : yml.getStringList("pools.treasure")) {
                Material treasure = Material.matchMaterial(pooled);
                if (treasure != null) fishingTreasure.add(treasure);
            }
        }
    }

    private void keyed(String id, Trigger trigger, String key, ConfigurationSection s, Logger log) {
        double xp = s.getDouble("xp");
        if (trigger == Trigger.BLOCK_BREAK) {
            Material m = Material.matchMaterial(key);
            if (m == null) { log.warning("sources/" + id + ".yml names a block that does not exist: " + key); return; }
            // Age is -1 when unset, and ignore-placed defaults to false.
            blocks.put(m, new BlockSource(id, xp, s.getInt("age", -1), s.getBoolean("ignore-placed", false)));
            return;
        }
        EntityType type;
        // Creature names only match an EntityType constant once uppercased; unlike trigger names,
        // '-' is not turned into '_'.
        try { type = EntityType.valueOf(key.toUpperCase(Locale.ROOT)); }
        catch (IllegalArgumentException e) { log.warning("sources/" + id + ".yml names a creature that does not exist: " + key); return; }
        EntitySource source = new EntitySource(id, xp);
        // Any other keyed trigger builds the source but stores it nowhere.
        if (trigger == Trigger.ENTITY_MELEE) melee.put(type, source);
        else if (trigger == Trigger.ENTITY_PROJECTILE) projectile.put(type, source);
    }

    private void rule(String id, String key, ConfigurationSection s, Logger log) {
        Rule r = new Rule();
        r.skill = id;
        r.name = key;
        r.trigger = Trigger.of(s.getString("trigger"));
        // A rule without a known trigger is never added, so it pays nothing and is not listed.
        if (r.trigger == Trigger.UNKNOWN) {
            log.warning("sources/" + id + ".yml source " + key + " has no trigger this plugin knows.");
            return;
        }
        r.xp = s.getDouble("xp");
        // A name that matches no material leaves the field null rather than rejecting the rule.
        r.item = Material.matchMaterial(s.getString("item", ""));
        r.ingredient = Material.matchMaterial(s.getString("ingredient", ""));
        List<String> notIn = s.getStringList("ingredient-not");
        // Names that match no material are dropped, so a list of only unknown names gives an empty
        // set.
        if (!notIn.isEmpty()) {
            Set<Material> materials = new HashSet<>();
            for (String name : notIn) {
                Material m = Material.matchMaterial(name);
                if (m != null) materials.add(m);
            }
            r.ingredientNot = materials;
        }
        r.pool = s.getString("pool", "");
        r.tier = s.getString("tier", "");
        r.cause = s.getString("cause", "");
        r.excludeCause = s.getString("exclude-cause", "");
        r.from = s.getString("from", "");
        r.perDamage = s.getBoolean("per-damage", false);
        r.mustSurvive = s.getBoolean("must-survive", false);
        r.perLevel = s.getBoolean("per-level", false);
        r.statistic = s.getString("statistic", "");
        // Held at 1 or more, so 0 or a negative "per" counts as 1 and is listed as "unit".
        r.per = Math.max(1, s.getInt("per", 1));
        r.minimum = s.getLong("minimum", 0);
        r.left = Material.matchMaterial(s.getString("left", ""));
        r.leftCategory = s.getString("left-category", "");
        r.right = Material.matchMaterial(s.getString("right", ""));
        rules.add(r);
    }

    BlockSource block(Material m) { return blocks.get(m); }

    EntitySource creature(EntityType type, boolean byProjectile) {
        return (byProjectile ? projectile : melee).get(type);
    }

    /** Every rule firing on that trigger. */
    List<Rule> rules(Trigger trigger) {
        // A new list on every call, with the rules in the order they were read.
        List<Rule> found = new ArrayList<>();
        for (Rule r : rules) if (r.trigger == trigger) found.add(r);
        return found;
    }

    /** Whether a material is in the fishing treasure pool. */
    boolean isTreasure(Material m) { return fishingTreasure.contains(m); }

    int count() { return count; }

    /** One catalogue line: a source's name, its xp, the unit it pays per, and an icon. */
    record Listed(String name, double xp, String unit, Material icon) {}

    /** Every source of a skill, highest xp first. */
    List<Listed> listed(String skill) {
        List<Listed> out = new ArrayList<>();
        for (Map.Entry<Material, BlockSource> e : blocks.entrySet())
            if (e.getValue().skill().equals(skill))
                out.add(new Listed(Text.niceName(e.getKey().name()), e.getValue().xp(), "block", iconFor(e.getKey())));
        // A creature listed for both melee and projectile appears twice.
        for (Map<EntityType, EntitySource> side : List.of(melee, projectile))
            for (Map.Entry<EntityType, EntitySource> e : side.entrySet())
                if (e.getValue().skill().equals(skill))
                    out.add(new Listed(Text.niceName(e.getKey().name()), e.getValue().xp(), "kill", eggFor(e.getKey())));
        for (Rule r : rules)
            if (r.skill.equals(skill))
                out.add(new Listed(Text.niceName(r.name), r.xp, unitOf(r), r.item != null ? iconFor(r.item) : Material.PAPER));
        // Highest xp first. The sort is stable, so equal xp keeps the order blocks, melee,
        // projectile, rules.
        out.sort((a, b) -> Double.compare(b.xp(), a.xp()));
        return out;
    }

    /** The unit a rule pays per. */
    private static String unitOf(Rule r) {
        // per-damage wins over per-level, which wins over the statistic unit.
        if (r.perDamage) return "half-heart";
        if (r.perLevel) return "level";
        // For example, per 5 with statistic "JUMP" gives "5 jump".
        if (r.trigger == Trigger.STATISTIC) return r.per > 1 ? r.per + " " + r.statistic.toLowerCase(Locale.ROOT) : "unit";
        return "one";
    }

    /** The item to show for a material: crop and plant blocks map to their item, other
     *  non-items fall back to paper. */
    private static Material iconFor(Material m) {
        // Crop and plant blocks that have no item form of their own map to the item they drop.
        Material item = switch (m.name()) {
            case "BEETROOTS" -> Material.BEETROOT;
            case "CARROTS" -> Material.CARROT;
            case "POTATOES" -> Material.POTATO;
            case "COCOA" -> Material.COCOA_BEANS;
            case "CAVE_VINES", "CAVE_VINES_PLANT" -> Material.GLOW_BERRIES;
            case "SWEET_BERRY_BUSH" -> Material.SWEET_BERRIES;
            case "KELP_PLANT" -> Material.KELP;
            case "PITCHER_CROP" -> Material.PITCHER_POD;
            case "TORCHFLOWER_CROP" -> Material.TORCHFLOWER_SEEDS;
            case "BAMBOO_SAPLING" -> Material.BAMBOO;
            case "TALL_SEAGRASS" -> Material.SEAGRASS;
            default -> null;
        };
        if (item != null) return item;
        // If isItem cannot be called, the material is shown as it is.
        try { return m.isItem() ? m : Material.PAPER; } catch (RuntimeException | LinkageError e) { return m; }
    }

    /** A creature's spawn egg as its icon, or paper if it has none. */
    private static Material eggFor(EntityType type) {
        // For example, ZOMBIE looks up ZOMBIE_SPAWN_EGG.
        Material egg = Material.matchMaterial(type.name() + "_SPAWN_EGG");
        return egg != null ? egg : Material.PAPER;
    }
}
