/*
 * Checks the menus by opening them with commands, sending click and drag lines, and reading the
 * printed slot dumps. Each dump line is a slot number, a material and the item text joined by " |
 * ". Steve starts with mining 3 and defense 4, which sets the power, best skill and stat numbers
 * the checks expect. Config changes go through set(), which reloads the plugin before the menu is
 * opened again.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The main, skill, STATS and sources menus, and their clicks. */
class MenusTest extends PluginHarness {

    @BeforeEach
    void begin() throws Exception {
        start("PlaceholderAPI");
        // Mining 3 plus defense 4 gives the power of 7, and defense 4 is the best skill shown.
        joinWith("Steve", "mining", 3, "defense", 4);
    }

    @Test
    void mainMenuShowsTheHeadTheStarTheCentredGridAndTheFooter() throws Exception {
        String menu = run("Steve /skills");
        contains(menu, "  0 PLAYER_HEAD Steve | Power: 7 | Best skill: Defense 4\n",
                "  8 NETHER_STAR STATS | What your skill levels give you. |   | Click to open\n",
                "  11 WHEAT Farming 0 |", "  14 IRON_SHOVEL Excavation 0 |", "  29 FEATHER Agility 0 |",
                "  13 IRON_PICKAXE Mining 3 | Mine stone and ores. |   | Level 3/100 | Progress: 0% |",
                "  45 PLAYER_HEAD Profile | Skill power: 7 | Best skill: Defense 4\n", "  49 BARRIER Back\n",
                "  53 OAK_SIGN Dorsavik | Skills level as you play.\n");
        // The row of four skills is centred, so it fills slots 11 to 14 and leaves slot 10 empty.
        assertFalse(menu.contains("  10 "), "a row of four starts at the third column");
        set("config.yml", "menu.footer.info-skin", "http://textures.minecraft.net/texture/dorsavik");
        contains(run("Steve /skills"), "  53 PLAYER_HEAD Dorsavik | Skills level as you play.\n");
        set("config.yml", "menu.footer.enabled", false);
        String bare = run("Steve /skills");
        assertFalse(bare.contains("Profile") || bare.contains("Back"));
    }

    @Test
    void clicksOpenRunOrClimbAndAreAllCancelled() {
        run("Steve /skills");
        // Every click is cancelled; slot 12 on the main menu opens Foraging's page.
        contains(run("click Steve 12"), "[Steve opens] Skills: Foraging", "cancelled");
        contains(run("click Steve 49"), "[Steve opens] Skills\n");
        // An empty slot prints only the cancellation.
        assertEquals("> click Steve 10\ncancelled\n", run("click Steve 10"));
        contains(run("click Steve 8"), "[Steve opens] Stats");
        contains(run("click Steve 49"), "[Steve opens] Skills\n");
        // Back on the main menu closes it and runs /hub as Steve.
        contains(run("click Steve 49"), "[Steve closes]\n[Steve runs] /hub\n[to Steve] Unknown command: /hub");
        run("Steve /skills");
        contains(run("click Steve 45"), "[Steve closes]\n[Steve runs] /profileui\n");
        run("Steve /skills mining");
        // On a skill page, slot 29 opens the stats menu and slot 33 opens the sources list; Back
        // from the sources list returns to the skill page.
        contains(run("click Steve 29"), "[Steve opens] Stats");
        assertEquals("> drag Steve\ncancelled\n", run("drag Steve"));
        assertEquals("> click Steve 60\ncancelled\n", run("click Steve 60"));
        run("Steve /skills mining", "click Steve 33");
        contains(run("click Steve 49"), "[Steve opens] Skills: Mining");
        run("quit Steve", "join Steve");
        // After rejoining, no menu is tracked, so the click is not even cancelled.
        assertEquals("> click Steve 13\n", run("click Steve 13"), "no menu open, nothing happens");
    }

    @Test
    void skillPageShowsLevelXpProgressEarningsAndTheBook() {
        // At level 4 the next level needs 1700, and 850 of that is the 50% shown.
        run("/lichdenskills xp Steve defense 850");
        String page = run("Steve /skills defense");
        contains(page, "[Steve opens] Skills: Defense\n",
                "  13 SHIELD Defense 4 | Take hits and live. |   | Level 4/100 | XP: 850.00/1700.00 | Progress: 50% | ",
                "  29 NETHER_STAR STATS | +1 Toughness | +1 Health\n",
                "  33 BOOK XP sources | Everything that gives Defense XP. |   | Click to open\n");
        // A grant that pays every few levels is described with its interval.
        contains(run("Steve /skills farming"), "  29 NETHER_STAR STATS | +1 Health every 2 levels | +1 Luck\n");
        run("/lichdenskills level Steve defense 100");
        // At the top level, progress gives way to Maxed!
        contains(run("Steve /skills defense"), "Level 100/100 | Maxed!\n");
    }

    @Test
    void statsMenuShowsEightStatsWithTheirWorthAndCap() throws Exception {
        String stats = run("Steve /stats");
        // Points per stat add up from the skill grants at the current levels, and each tile shows
        // the points and what they are worth.
        contains(stats, "  20 RED_DYE Health | More maximum health. |   | Points: 4 | +4 max health\n",
                "  22 IRON_CHESTPLATE Toughness | Less damage taken. |   | Points: 7 | -2.1% damage taken\n",
                "  29 EMERALD Luck | Double drops and better luck. |   | Points: 3 | 0.3% double drop chance\n",
                "  32 DIAMOND_SWORD Crit Damage |");
        assertEquals(8, stats.split("\\| Points: ").length - 1);
        set("config.yml", "stats.health.cap", 3);
        contains(run("Steve /stats"), "Points: 4 | +3 max health | At its cap.\n");
    }

    @Test
    void sourcesArePagedByThirtySixHighestFirst() throws Exception {
        // This writes 40 enchant rules worth 1 to 40 XP, so the list needs two pages.
        StringBuilder file = new StringBuilder("sources:\n");
        for (int i = 1; i <= 40; i++) file.append("  rule_").append(i).append(": {trigger: enchant, xp: ").append(i).append("}\n");
        write("sources/enchanting.yml", file.toString());
        run("/lichdenskills reload", "Steve /skills enchanting");
        String first = run("click Steve 33");
        // Highest XP comes first: page one holds rules 40 down to 5 in slots 0 to 35, with Next in
        // slot 50.
        contains(first, "[Steve opens] Enchanting: XP sources", "  0 PAPER Rule 40 | 40 Enchanting XP per one\n",
                "  35 PAPER Rule 5 |", "  50 ARROW Next page\n");
        assertFalse(first.contains("Previous page") || first.contains("Rule 4 "));
        String second = run("click Steve 50");
        // Page two holds rules 4 to 1 in slots 0 to 3, with Previous in slot 48; Next on the last
        // page only cancels.
        contains(second, "  0 PAPER Rule 4 |", "  3 PAPER Rule 1 |", "  48 ARROW Previous page\n");
        assertFalse(second.contains("Next page") || second.contains("  4 PAPER"));
        assertTrue(run("click Steve 50").endsWith("cancelled\n"));
        contains(run("click Steve 48"), "Rule 40");
    }

    @Test
    void wrongOrMissingConfigValuesFallBack() throws Exception {
        set("config.yml", "menu.bar-length", 60);
        contains(run("Steve /skills mining"), "Progress: 0% | " + "|".repeat(40) + "\n");
        set("config.yml", "menu.bar-length", "long");
        contains(run("Steve /skills mining"), "Progress: 0% | " + "|".repeat(20) + "\n");
        set("config.yml", "hud.sound.name", "BOOM");
        // An unknown sound name logs a warning, and the level-up still fires its event.
        contains(run("/lichdenskills xp Steve mining 2000"), "WARNING: hud.sound.name is not a sound this server knows.",
                "[event] SkillLevelUpEvent getLevel=4");
        // With config.yml emptied, the Back button still runs /hub.
        write("config.yml", "");
        run("/lichdenskills reload", "Steve /skills");
        contains(run("click Steve 49"), "[Steve runs] /hub\n");
    }
}
