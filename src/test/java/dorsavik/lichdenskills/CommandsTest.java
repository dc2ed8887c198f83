/*
 * Checks the player and admin commands by typing console lines and matching the printed
 * transcript. The lines cover menu opening, permission refusals, the status report, reload, level,
 * xp, reset, strip, usage errors and tab completion. Each test gets a fresh server with Steve
 * joined, so levels, files written by write() and joined players last only for that test. Every
 * check looks for a substring of the text run() returns, so other output may appear around the
 * expected lines.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /skills, /stats and /lichdenskills, with their completions. */
class CommandsTest extends PluginHarness {

    /**
     * JUnit runs this before every test; start() has to come first because it creates the console
     * that run() types into.
     */
    @BeforeEach
    void begin() throws Exception {
        start();
        run("join Steve");
    }

    @Test
    void skillsOpensTheMenuOrOneSkillAndRefusesTheRest() {
        // The trailing newline tells the main menu, titled just Skills, apart from a skill page
        // such as Skills: Mining.
        contains(run("Steve /skills"), "[Steve opens] Skills\n");
        contains(run("Steve /skills MINING"), "[Steve opens] Skills: Mining");
        contains(run("Steve /skills digging"), "[to Steve] [Skills] There is no skill called digging.");
        contains(run("/skills"), "[to console] [Skills] Only players can do that.");
        // This player refuses every permission and is dispatched directly rather than through a
        // console line, so both commands reach the permission check.
        Player denied = new Player("Nobody", new Location(server.getWorld("world"), 0, 64, 0)) {
            @Override
            public boolean hasPermission(String node) { return false; }
        };
        server.dispatch(denied, "skills");
        server.dispatch(denied, "stats");
        // Splitting on the refusal text gives one more piece than there are matches, so 2 means
        // /skills and /stats were each refused once.
        assertEquals(2, log().split("\\[to Nobody\\] \\[Skills\\] You may not do that\\.").length - 1);
    }

    @Test
    void statsOpensTheStatsMenu() {
        contains(run("Steve /stats"), "[Steve opens] Stats", "20 RED_DYE Health");
    }

    @Test
    void statusReportsEverything() throws Exception {
        // Stock files give 12 skills and 47 sources; Steve's record is held in memory but has not
        // been written to disk yet.
        contains(run("/lichdenskills status"), "Skills: 12, XP sources 47", "Records: 0 on disk, 1 in memory",
                "Combat effects: on, block ledger: 0", "Leftover modifiers removed: 0, placeholders: no PlaceholderAPI",
                "Money: none, by design.", "PlaceholderAPI is missing", "LichdenTalk is not running");
        stop();
        // A NAME:VERSION argument gives the code-less plugin that version, and the status report
        // tells version 1.3.1 apart from version 1.4.
        start("PlaceholderAPI", "AuraSkills", "LichdenTalk:1.3.1");
        String status = run("/lichdenskills status");
        contains(status, "placeholders: registered", "AuraSkills is still loaded",
                "LichdenTalk: 1.3.1 still reads AuraSkills");
        assertFalse(status.contains("PlaceholderAPI is missing"));
        stop();
        start("LichdenTalk:1.4");
        contains(run("/lichdenskills status"), "LichdenTalk: 1.4, townspeople read the Skilltree");
    }

    @Test
    void reloadRereadsTheFilesAndReappliesModifiers() throws Exception {
        // Levelling defense first gives Steve a health modifier, and opening a menu lets the check
        // below see that reload closes it.
        run("/lichdenskills level Steve defense 10", "Steve /skills");
        // The rewritten skills.yml keeps only defense, at 2 health per level, so at level 10 max
        // health becomes 20 + 10 × 2 = 40.
        write("skills.yml", "skills:\n  defense:\n    icon: SHIELD\n    stats:\n      - {stat: health, value: 2}\n");
        // The custom message fills {count} with the skill count and {amount} with the source count
        // after the reload.
        write("messages.yml", "admin-reloaded: 'Now {count} skill(s), {amount} source(s).'\n");
        String reloaded = run("/lichdenskills reload");
        contains(reloaded, "[Steve closes]", "[to console] Now 1 skill(s), 3 source(s).");
        contains(run("attributes Steve"), "max health 40");
    }

    @Test
    void levelIsClampedClearsXpAndReappliesModifiers() {
        // The 50 XP given here is cleared when the level is set, and 500 is clamped down to the
        // top level of 100.
        run("/lichdenskills xp Steve defense 50");
        contains(run("/lichdenskills level Steve defense 500"), "Steve's defense is now level 100.");
        assertEquals(0, xp("Steve", "defense"));
        contains(run("attributes Steve"), "max health 60 = 20 + 40 (lichdenskills.health)");
        // A negative level is clamped up to 0.
        contains(run("/lichdenskills level Steve defense -3"), "now level 0.");
    }

    @Test
    void xpGoesThroughAwardWithOverflow() {
        // The XP goes through the normal award path: 350 pays 100 to reach level 1 and 200 to
        // reach level 2, leaving 50.
        String out = run("/lichdenskills xp Steve mining 350");
        contains(out, "Mining went from level 0 to 2!", "Gave Steve 350 mining XP.");
        assertEquals(2, level("Steve", "mining"));
        assertEquals(50, xp("Steve", "mining"));
    }

    @Test
    void resetClearsOneSkillOrAll() {
        // Resetting defense alone leaves mining at 4 and removes the health modifier, so max
        // health is back to the bare 20.
        run("/lichdenskills level Steve mining 4", "/lichdenskills level Steve defense 10");
        contains(run("/lichdenskills reset Steve defense"), "Reset Steve's defense.");
        assertEquals(4, level("Steve", "mining"));
        contains(run("attributes Steve"), "max health 20 = 20;");
        contains(run("/lichdenskills reset Steve"), "Reset every skill of Steve.");
        assertEquals(0, level("Steve", "mining"));
    }

    @Test
    void stripRemovesListedModifiersAndPutsTheOwnBack() {
        // Strip removes only the listed AuraSkills-hp modifier, keeps luck-charm, and puts the
        // plugin's own defense modifier back: 20 + 10 = 30.
        run("/lichdenskills level Steve defense 10", "modifier Steve GENERIC_MAX_HEALTH AuraSkills-hp 5",
                "modifier Steve GENERIC_LUCK luck-charm 1");
        contains(run("/lichdenskills strip Steve"), "Removed 1 modifier(s) from Steve.");
        contains(run("attributes Steve"), "max health 30 = 20 + 10 (lichdenskills.health); health 20; luck 1\n");
    }

    @Test
    void wrongUseGetsItsAnswer() {
        contains(run("/lichdenskills"), "Usage: /lichdenskills <status|reload|level|xp|reset|strip>");
        contains(run("/lichdenskills fly"), "Usage: /lichdenskills <status|");
        contains(run("/lichdenskills level Steve mining"), "Usage: /lichdenskills level <player> <skill> <level>");
        contains(run("/lichdenskills xp Steve mining lots"), "Usage: /lichdenskills xp <player> <skill> <amount>");
        contains(run("/lichdenskills reset"), "Usage: /lichdenskills reset <player> [skill]");
        contains(run("/lichdenskills strip"), "Usage: /lichdenskills strip <player>");
        contains(run("/lichdenskills xp Alex mining 5"), "Alex is not online.");
        contains(run("/lichdenskills reset Steve digging"), "There is no skill called digging.");
        contains(run("Steve /lichdenskills status"), "[to Steve] [Skills] You may not do that.");
        // Once opped, Steve passes the permission check and the reply goes to him rather than to
        // the console.
        run("op Steve");
        contains(run("Steve /lichdenskills level Steve mining 2"), "[to Steve] [Skills] Steve's mining is now level 2.");
    }

    @Test
    void tabCompletesEachCommand() {
        // Alex joins so that the player-name completion has a match, and the lower-case a matching
        // Alex shows that the match ignores case.
        run("join Alex");
        contains(run("tab Steve /skills f"), "[completions] farming foraging fishing fighting forging\n");
        // Subcommands complete in a fixed order, and RE matches reload and reset regardless of
        // case.
        contains(run("tab console /lichdenskills "), "[completions] status reload level xp reset strip\n");
        contains(run("tab console /lichdenskills RE"), "[completions] reload reset\n");
        contains(run("tab console /lichdenskills xp a"), "[completions] Alex\n");
        // Subcommands with no further arguments, such as status and strip after the player, and
        // /stats itself offer an empty list.
        contains(run("tab console /lichdenskills status "), "[completions] \n");
        contains(run("tab console /lichdenskills reset Alex mi"), "[completions] mining\n");
        contains(run("tab console /lichdenskills strip Alex "), "[completions] \n");
        contains(run("tab Steve /stats "), "[completions] \n");
    }
}
