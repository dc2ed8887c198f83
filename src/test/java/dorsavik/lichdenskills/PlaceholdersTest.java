/*
 * Checks the %lichdenskills_...% placeholders through the papi console line and the plugin's value
 * method, and what happens when PlaceholderAPI is absent. Each papi line prints its input first,
 * so split("\n", 2)[1] keeps only the resolved text. Keys resolve per player: a skill's level, XP,
 * XP to next level and percent, the top skill, power, and stat points.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** %lichdenskills_...% through PlaceholderAPI, and life without it. */
class PlaceholdersTest extends PluginHarness {

    @Test
    void everyPlaceholderResolves() throws Exception {
        start("PlaceholderAPI");
        contains(log(), "Placeholders registered: %lichdenskills_...%.");
        joinWith("Steve", "mining", 2, "fishing", 3);
        // At mining 2, 228 of the 500 needed is 45.6%, shown as 46; fishing 3 is the top skill,
        // and 2 + 3 gives power 5.
        run("/lichdenskills xp Steve mining 228");
        assertEquals("2 228.00 500.00 46 Fishing 3 5\n", run("papi Steve %lichdenskills_mining% %lichdenskills_xp_mining% "
                + "%lichdenskills_next_mining% %lichdenskills_percent_mining% %lichdenskills_top_skill% "
                + "%lichdenskills_top_level% %lichdenskills_power%").split("\n", 2)[1]);
        // Key case is ignored: STAT_HEALTH and Fishing both resolve.
        assertEquals("5 1 0 3\n", run("papi Steve %lichdenskills_stat_luck% %lichdenskills_STAT_HEALTH% "
                + "%lichdenskills_stat_crit_chance% %lichdenskills_Fishing%").split("\n", 2)[1]);
        // An unknown skill or stat resolves to empty, and text that is not one of this plugin's
        // placeholders passes through unchanged.
        assertEquals("[] [] %other_power% 100%\n", run("papi Steve [%lichdenskills_xp_digging%] "
                + "[%lichdenskills_stat_speed%] %other_power% 100%").split("\n", 2)[1]);
        // Keys of an unknown form give null, while a null player gives an empty string.
        assertNull(plugin.value(server.player("Steve"), "level_mining"));
        assertNull(plugin.value(server.player("Steve"), "_mining"));
        assertEquals("", plugin.value(null, "power"));
    }

    @Test
    void withoutPlaceholderApiNothingBreaksAndStatusSaysSo() throws Exception {
        start();
        assertFalse(log().contains("Placeholders registered"));
        run("join Steve");
        // Without PlaceholderAPI, menu text keeps the raw placeholder.
        contains(run("Steve /skills"), "45 PLAYER_HEAD Profile | Skill power: %lichdenskills_power% |");
        contains(run("/lichdenskills status"), "placeholders: no PlaceholderAPI", "PlaceholderAPI is missing");
    }
}
