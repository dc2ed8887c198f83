/*
 * Builds the plugin's four chest menus: the skill grid, one skill's page, the stats summary and a
 * paged list of XP sources. Each open method creates a fresh MenuHolder recording the menu kind,
 * skill id and page, then creates a 54-slot inventory owned by it and attaches it. It fills slots
 * 0 to 44 with the configured filler, places its own items, paints the bottom row through footer
 * and opens the inventory. The slot constants are package-visible because the click router
 * compares raw slots against them and repeats the grid-centring and page-count math, so a layout
 * change here must be matched there.
 */
package dorsavik.lichdenskills;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.profile.PlayerProfile;

/**
 * Draws LichdenSkills' menus. All of its text comes from {@link Text}.
 */
final class SkillsGui {

    /** A full 9x6 double chest. */
    static final int SIZE = 54;
    /** The bottom row holds the nav bar. */
    static final int FOOTER = 45;

    /** Slots on the bottom bar (footer glass fills every other footer slot). */
    static final int SLOT_PROFILE = 45;
    /**
     * Slot 49 is the centre of the bottom row (45 + 4), and 53 is its last slot.
     */
    static final int SLOT_BACK = 49;
    static final int SLOT_INFO = 53;

    /** Slots on the bottom bar, source-pagination menus only. */
    static final int SLOT_PREVIOUS = 48;
    /**
     * These flank the back button. openSources places them after footer, so they overwrite the
     * footer glass in those two slots.
     */
    static final int SLOT_NEXT = 50;

    /** Top-row slots: player head on the left, STATS on the right. */
    static final int SLOT_ME = 0;
    /**
     * Slot 8 is the last slot of the top row, opposite the head in slot 0.
     */
    static final int SLOT_STATS = 8;

    /** Skill-page slots. */
    static final int SLOT_SKILL = 13;
    /**
     * Slot 13 is the centre of the second row. Slots 29 and 33 sit on the fourth row, two columns
     * either side of its centre.
     */
    static final int SLOT_EARNS = 29;
    static final int SLOT_SOURCES = 33;

    /** How many XP sources fit on one sources page (4 rows of 9). */
    static final int PER_PAGE = 36;

    /** The eight STATS-menu slots. */
    private static final int[] STAT_SLOTS = { 20, 21, 22, 23, 29, 30, 31, 32 };

    private final LichdenSkills plugin;

    SkillsGui(LichdenSkills plugin) { this.plugin = plugin; }

    // -----------------------------------------------------------------
    // The bottom bar: filler glass, then Profile / Back / Info.

    /** Paint the footer nav bar across the bottom row. */
    void footer(Inventory inv, Player viewer) {
        Text t = plugin.text();
        // With the footer off, the bottom row gets the same filler as the rest of the menu and
        // carries no buttons. The listener then also skips its footer routing.
        if (!plugin.footerEnabled()) {
            fill(inv, FOOTER, SIZE, plugin.fillMaterial());
            return;
        }
        // The glass covers all nine slots first, and the three buttons below then replace slots
        // 45, 49 and 53.
        fill(inv, FOOTER, SIZE, plugin.footerGlass());

        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        // If the meta is not a SkullMeta, the head is still placed, but without owner, name or
        // lore.
        if (head.getItemMeta() instanceof SkullMeta skull) {
            skull.setOwningPlayer(viewer);
            skull.displayName(Text.component(t.raw("button-profile")));
            skull.lore(Text.components(t.rawList(viewer, "button-profile-lore")));
            head.setItemMeta(skull);
        }
        inv.setItem(SLOT_PROFILE, head);

        inv.setItem(SLOT_BACK, item(Material.BARRIER, t.raw("button-back"), List.of()));
        inv.setItem(SLOT_INFO, info(viewer));
    }

    /**
     * The Dorsavik head on the right. Uses the configured info skin
     * texture when one is set, a sign otherwise so a bad value can never
     * leave the menu without its info button.
     */
    private ItemStack info(Player viewer) {
        Text t = plugin.text();
        // Resolved once so the skinned head and the sign fallback show the same lore.
        List<String> lore = t.rawList(viewer, "button-info-lore");
        String skin = plugin.infoSkin();
        // A null or blank skin value goes straight to the sign.
        if (skin != null && !skin.isBlank()) {
            try {
                ItemStack head = new ItemStack(Material.PLAYER_HEAD);
                if (head.getItemMeta() instanceof SkullMeta skull) {
                    PlayerProfile profile = Bukkit.createPlayerProfile(
                            UUID.nameUUIDFromBytes(skin.getBytes()), "Dorsavik");
                    // Any exception from parsing the string into a URI or URL, or from applying
                    // the skin, is caught below and yields the sign instead.
                    profile.getTextures().setSkin(URI.create(skin).toURL());
                    skull.setOwnerProfile(profile);
                    skull.displayName(Text.component(t.raw("button-info")));
                    skull.lore(Text.components(lore));
                    head.setItemMeta(skull);
                    return head;
                }
            } catch (Exception e) {
                // Logged at FINE, so the message appears only when the logger's level admits it.
                plugin.getLogger().fine("Could not build the Dorsavik head, using a sign: " + e.getMessage());
            }
        }
        // Also reached when the head's meta is not a SkullMeta, or when no skin is configured.
        return item(Material.OAK_SIGN, t.raw("button-info"), lore);
    }

    /** Fill a slot range with a filler item. A null or AIR material leaves it empty. */
    static void fill(Inventory inv, int from, int toExclusive, Material material) {
        // Returns before touching any slot, so whatever the range already holds stays there. In
        // the open methods that is an empty, freshly created inventory.
        if (material == null || material == Material.AIR) return;
        // The name is a single space.
        ItemStack filler = item(material, " ", List.of());
        // Each slot gets its own clone rather than a shared instance of the same stack.
        for (int slot = from; slot < toExclusive; slot++) inv.setItem(slot, filler.clone());
    }

    /** A single named item with optional lore. */
    static ItemStack item(Material type, String name, List<String> lore) {
        ItemStack stack = new ItemStack(type);
        ItemMeta meta = stack.getItemMeta();
        // A null meta leaves the stack plain, with no name or lore.
        if (meta != null) {
            meta.displayName(Text.component(name));
            // lore must be non-null (callers pass List.of() for none). An empty list leaves the
            // lore unset.
            if (!lore.isEmpty()) meta.lore(Text.components(lore));
            stack.setItemMeta(meta);
        }
        return stack;
    }

    // -----------------------------------------------------------------
    // The main menu.

    void openMain(Player player) {
        Text t = plugin.text();
        // data is used below without a null check, so the player's data must already be loaded
        // when any menu opens.
        SkillData data = plugin.users().get(player.getUniqueId());

        MenuHolder holder = new MenuHolder(MenuHolder.Kind.MAIN, null, 0);
        Inventory inv = Bukkit.createInventory(holder, SIZE, t.raw("title-main"));
        // The holder must exist before the inventory can be created with it, so the link back is
        // set afterwards.
        holder.attach(inv);

        fill(inv, 0, FOOTER, plugin.fillMaterial());

        // The player head, top-left: name, power and best skill.
        Skills.Skill best = null;
        // Only a strictly higher level replaces best, so ties keep the earliest skill: levels 5,
        // 7, 7 pick the second skill. With no skills, best stays null and the lore shows an empty
        // skill and level 0.
        for (Skills.Skill skill : plugin.skills().all()) {
            if (best == null || data.level(skill.id) > data.level(best.id)) best = skill;
        }
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        if (head.getItemMeta() instanceof SkullMeta skull) {
            skull.setOwningPlayer(player);
            skull.displayName(Text.component(t.raw("button-me", "player", player.getName())));
            skull.lore(Text.components(t.rawList("button-me-lore",
                    "power", data.power(),
                    "skill", best == null ? "" : t.raw("skill-" + best.id),
                    "level", best == null ? 0 : data.level(best.id))));
            head.setItemMeta(skull);
        }
        inv.setItem(SLOT_ME, head);

        // The nether star, top-right: opens the STATS menu.
        inv.setItem(SLOT_STATS, item(Material.NETHER_STAR, t.raw("button-stats"),
                append(t.rawList("button-stats-lore"), t.raw("click-open"))));

        // The skill grid: one skill per slot, centered by hand.
        for (int row = 1; row <= plugin.skills().rows(); row++) {
            // Rows are numbered from 1, so row r occupies slots r*9 to r*9+8. Row 1 starts at slot
            // 9, just below the top row.
            List<Skills.Skill> line = plugin.skills().row(row);
            if (line.isEmpty()) continue;
            // Integer division centres the row. Five skills give start 2, filling columns 2 to 6.
            // Four skills also give start 2, filling columns 2 to 5, one column left of true
            // centre.
            int start = (9 - line.size()) / 2;
            // The second bound stops any column past 8 from spilling into the next row.
            for (int column = 0; column < line.size() && start + column < 9; column++) {
                inv.setItem(row * 9 + start + column, gridItem(player, data, line.get(column)));
            }
        }

        footer(inv, player);
        player.openInventory(inv);
    }

    /** One skill's block in the main grid. */
    private ItemStack gridItem(Player player, SkillData data, Skills.Skill skill) {
        Text t = plugin.text();
        int level = data.level(skill.id);
        List<String> lore = new ArrayList<>();
        lore.add(t.raw("desc-" + skill.id));
        lore.add(" ");
        lore.add(t.raw("lore-level", "level", level, "max", skill.maxLevel));
        // A skill at or above its maximum shows the max line and no bar. Otherwise the percent is
        // progress times 100, rounded: 0.426 becomes 43.
        if (level >= skill.maxLevel) {
            lore.add(t.raw("lore-max"));
        } else {
            lore.add(t.raw("lore-progress",
                    "percent", Math.round(plugin.levels().progress(level, data.xp(skill.id)) * 100)));
            lore.add(bar(level, data.xp(skill.id)));
        }
        lore.add(" ");
        lore.add(t.raw("click-open"));
        return item(skill.icon, t.raw("button-skill", "skill", t.raw("skill-" + skill.id), "level", level), lore);
    }

    /** The progress bar: barLength segments of done and left text. */
    private String bar(int level, double xp) {
        Text t = plugin.text();
        int width = plugin.barLength();
        // Each cell gets the done segment if its index is below filled. With width 20 and progress
        // 0.426, 8.52 rounds to 9 done cells and 11 left.
        int filled = (int) Math.round(plugin.levels().progress(level, xp) * width);
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < width; i++) {
            bar.append(t.raw(i < filled ? "bar-done" : "bar-left"));
        }
        return bar.toString();
    }

    /**
     * Copies the given list so the caller's list is never modified, then adds a blank spacer line
     * before the new line.
     */
    private static List<String> append(List<String> lore, String line) {
        List<String> out = new ArrayList<>(lore);
        out.add(" ");
        out.add(line);
        return out;
    }

    // -----------------------------------------------------------------
    // A skill page. The skill's icon is the item that IS the skill here.

    void openSkill(Player player, Skills.Skill skill) {
        Text t = plugin.text();
        SkillData data = plugin.users().get(player.getUniqueId());

        // The skill id stored here lets the listener look the skill up again on click.
        MenuHolder holder = new MenuHolder(MenuHolder.Kind.SKILL, skill.id, 0);
        Inventory inv = Bukkit.createInventory(holder, SIZE,
                t.raw("title-skill", "skill", t.raw("skill-" + skill.id)));
        holder.attach(inv);

        fill(inv, 0, FOOTER, plugin.fillMaterial());

        int level = data.level(skill.id);
        List<String> lore = new ArrayList<>();
        lore.add(t.raw("desc-" + skill.id));
        lore.add(" ");
        lore.add(t.raw("lore-level", "level", level, "max", skill.maxLevel));
        if (level >= skill.maxLevel) {
            lore.add(t.raw("lore-max"));
        } else {
            // Only the skill page shows raw XP against the amount needed for the next level. The
            // grid shows just percent and bar.
            lore.add(t.raw("lore-xp", "xp", t.number(data.xp(skill.id)), "next", t.number(plugin.levels().toNext(level))));
            lore.add(t.raw("lore-progress", "percent", Math.round(plugin.levels().progress(level, data.xp(skill.id)) * 100)));
            lore.add(bar(level, data.xp(skill.id)));
        }
        inv.setItem(SLOT_SKILL, item(skill.icon,
                t.raw("button-skill", "skill", t.raw("skill-" + skill.id), "level", level), lore));

        List<String> gains = new ArrayList<>();
        for (Skills.Grant grant : skill.grants) {
            String stat = t.raw("stat-" + grant.stat());
            // Each grant becomes "+value stat name". When every is above 1, a per-levels suffix is
            // added, and that suffix is written inline here rather than fetched from Text.
            gains.add(t.raw("lore-stats-leveled", "value",
                    "+" + Text.trim(grant.value()) + " " + stat
                            + (grant.every() > 1 ? " &8every " + grant.every() + " levels" : "")));
        }
        // A skill without grants shows the none line, so the button never has empty lore.
        if (gains.isEmpty()) gains.add(t.raw("lore-none"));
        // This button reuses the stats label, and the listener opens the STATS menu from it.
        inv.setItem(SLOT_EARNS, item(Material.NETHER_STAR, t.raw("button-stats"), gains));

        inv.setItem(SLOT_SOURCES, item(Material.BOOK, t.raw("button-sources"),
                append(t.rawList("button-sources-lore", "skill", t.raw("skill-" + skill.id)), t.raw("click-open"))));

        footer(inv, player);
        player.openInventory(inv);
    }

    // -----------------------------------------------------------------
    // The STATS menu: what your levels are doing.

    void openStats(Player player) {
        Text t = plugin.text();
        SkillData data = plugin.users().get(player.getUniqueId());

        MenuHolder holder = new MenuHolder(MenuHolder.Kind.STATS, null, 0);
        Inventory inv = Bukkit.createInventory(holder, SIZE, t.raw("title-stats"));
        holder.attach(inv);

        fill(inv, 0, FOOTER, plugin.fillMaterial());

        // Stats absent from the returned map are shown as 0.
        Map<String, Double> points = plugin.stats().points(plugin.skills(), data);
        // Both bounds apply, so at most eight stats are shown. The slots form two rows of four,
        // columns 2 to 5 on the third and fourth rows.
        for (int i = 0; i < Stats.ALL.size() && i < STAT_SLOTS.length; i++) {
            String stat = Stats.ALL.get(i);
            double value = points.getOrDefault(stat, 0.0);

            List<String> lore = new ArrayList<>();
            lore.add(t.raw("statdesc-" + stat));
            lore.add(" ");
            lore.add(t.raw("lore-stat-value", "value", Text.trim(value)));
            lore.add(t.raw("statvalue-" + stat, "value", worth(stat, value)));
            // The capped note appears only when Stats reports the value as capped.
            if (plugin.stats().capped(stat, value)) lore.add(t.raw("statvalue-capped"));

            // The display name gets hard-coded format codes in front of the keyed stat name.
            inv.setItem(STAT_SLOTS[i], item(statIcon(stat), "&5&l" + t.raw("stat-" + stat), lore));
        }

        footer(inv, player);
        player.openInventory(inv);
    }

    /** The effective in-game value of a stat, formatted for display. */
    private String worth(String stat, double points) {
        Stats s = plugin.stats();
        // Health is shown as returned, and every other known stat is multiplied by 100 before
        // trimming, so a strength of 0.15 displays from 15. Any unknown stat shows "0".
        return switch (stat) {
            case "health" -> Text.trim(s.health(points));
            case "strength" -> Text.trim(s.strength(points) * 100);
            case "toughness" -> Text.trim(s.toughness(points) * 100);
            case "regeneration" -> Text.trim(s.regeneration(points) * 100);
            case "luck" -> Text.trim(s.doubleDrop(points) * 100);
            case "wisdom" -> Text.trim(s.experience(points) * 100);
            case "crit-chance" -> Text.trim(s.critChance(points) * 100);
            case "crit-damage" -> Text.trim(s.critDamage(points) * 100);
            default -> "0";
        };
    }

    private static Material statIcon(String stat) {
        // Unknown stats fall back to paper.
        return switch (stat) {
            case "health" -> Material.RED_DYE;
            case "strength" -> Material.IRON_SWORD;
            case "toughness" -> Material.IRON_CHESTPLATE;
            case "regeneration" -> Material.GOLDEN_APPLE;
            case "luck" -> Material.EMERALD;
            case "wisdom" -> Material.EXPERIENCE_BOTTLE;
            case "crit-chance" -> Material.ARROW;
            case "crit-damage" -> Material.DIAMOND_SWORD;
            default -> Material.PAPER;
        };
    }

    // -----------------------------------------------------------------
    // The XP sources menu for one skill. Paginated.

    void openSources(Player player, Skills.Skill skill, int page) {
        Text t = plugin.text();
        List<Sources.Listed> all = plugin.sources().listed(skill.id);
        // This is a ceiling division with a floor of one page: 0 sources give 1 page, 36 give 1,
        // and 37 give 2.
        int pages = Math.max(1, (all.size() + PER_PAGE - 1) / PER_PAGE);
        // The requested page is clamped, so the holder always stores a valid page. With 2 pages,
        // -1 becomes 0 and 5 becomes 1.
        page = Math.max(0, Math.min(page, pages - 1));

        MenuHolder holder = new MenuHolder(MenuHolder.Kind.SOURCES, skill.id, page);
        Inventory inv = Bukkit.createInventory(holder, SIZE,
                t.raw("title-sources", "skill", t.raw("skill-" + skill.id)));
        holder.attach(inv);

        fill(inv, 0, FOOTER, plugin.fillMaterial());

        // With no sources, the skill icon and a none line sit in slot 13, and the loop below
        // places nothing.
        if (all.isEmpty()) {
            inv.setItem(SLOT_SKILL, item(skill.icon, t.raw("skill-" + skill.id), List.of(t.raw("lore-none"))));
        }
        for (int slot = 0; slot < PER_PAGE; slot++) {
            // On page 1, slot 0 shows index 36. The loop stops at the first index past the end,
            // leaving the remaining slots as filler.
            int index = page * PER_PAGE + slot;
            if (index >= all.size()) break;
            Sources.Listed entry = all.get(index);
            inv.setItem(slot, item(entry.icon(), "&7" + entry.name(), List.of(t.raw("lore-source",
                    "source", t.raw("skill-" + skill.id), "xp", Text.trim(entry.xp()), "unit", entry.unit()))));
        }

        // The footer goes down before the arrows so they can replace the glass at 48 and 50. Each
        // arrow appears only when a neighbouring page exists.
        footer(inv, player);
        if (page > 0) inv.setItem(SLOT_PREVIOUS, item(Material.ARROW, t.raw("button-previous"), List.of()));
        if (page < pages - 1) inv.setItem(SLOT_NEXT, item(Material.ARROW, t.raw("button-next"), List.of()));

        player.openInventory(inv);
    }
}
