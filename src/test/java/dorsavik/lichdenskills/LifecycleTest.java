/*
 * Checks enabling, disabling and player records against the packaged jar. Enabling unpacks default
 * files without overwriting existing ones and logs a summary. Disabling closes open menus, removes
 * the plugin's attribute modifiers, and saves the block ledger and player records. Records are
 * written by a timer and on quit, and are read back after a restart.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.Test;

/** Enable, disable, and the player records. */
class LifecycleTest extends PluginHarness {

    @Test
    void enableUnpacksTheFilesKeepsExistingOnesAndLogsTheSummary() throws Exception {
        // Only these two keys exist in the custom messages file, and the plugin's reply below uses
        // both the custom prefix and the custom text instead of the shipped ones.
        write("messages.yml", "prefix: '[Custom] '\nplayers-only: 'Players only.'\n");
        start("AuraSkills");
        for (String file : new String[] {"config.yml", "skills.yml", "sources/farming.yml", "sources/forging.yml"}) {
            assertTrue(data(file).isFile(), file);
        }
        // A fresh enable unpacks one source file per skill, 12 in all.
        assertEquals(12, data("sources").list().length);
        contains(log(), "Skilltree open: 12 skill(s), 47 XP source(s), 0 player record(s).",
                "block ledger 0 remembered", "WARNING: AuraSkills is still installed");
        contains(run("/skills"), "[to console] [Custom] Players only.");
    }

    @Test
    void sourcesAreNotUnpackedIntoAFolderThatHoldsFiles() throws Exception {
        // Because the sources folder already holds a file, no defaults are unpacked into it: only
        // mining's one source loads, and farming is logged as having none.
        write("sources/mining.yml", "trigger: block-break\nsources:\n  stone: {xp: 2}\n");
        start();
        assertEquals(1, data("sources").list().length);
        contains(log(), "No XP sources for farming", "1 XP source(s)");
    }

    @Test
    void disableClosesMenusTakesModifiersOffAndSaves() throws Exception {
        start();
        // At defense 10, max health is 30 while enabled and drops back to 20 once the plugin is
        // disabled.
        joinWith("Steve", "defense", 10);
        run("place Steve STONE 1 2 3", "Steve /skills");
        contains(run("attributes Steve"), "max health 30");
        plugin.onDisable();
        contains(run("attributes Steve"), "max health 20 = 20;");
        contains(log(), "[Steve closes]");
        assertEquals(java.util.List.of("world:1,2,3"),
                YamlConfiguration.loadConfiguration(data("data/placed.yml")).getStringList("placed"));
        assertEquals(10, YamlConfiguration.loadConfiguration(data("userdata/"
                + server.player("Steve").getUniqueId() + ".yml")).getInt("skills.defense.level"));
    }

    @Test
    void enablingWithPlayersOnlinePutsTheirModifiersBack() throws Exception {
        start();
        joinWith("Steve", "defense", 10);
        plugin.onDisable();
        // The jar is loaded again while Steve is still online, and his saved level 10 puts the
        // health modifier back without a new join.
        plugin.setEnabled(false);
        plugin = (LichdenSkills) server.loadPlugin(new java.io.File("target/LichdenSkills.jar"));
        contains(run("attributes Steve"), "max health 30");
    }

    @Test
    void recordsLoadOnJoinSaveOnQuitAndSurviveARestart() throws Exception {
        start();
        joinWith("Steve", "mining", 5);
        java.io.File record = data("userdata/" + server.player("Steve").getUniqueId() + ".yml");
        // The auto-save timer fires at tick 12000, so the record does not exist after 11999 ticks
        // and exists one tick later.
        run("tick 11999");
        assertFalse(record.exists());
        run("tick 1");
        assertTrue(record.exists(), "the auto-save timer writes it");
        // Quitting saves and unloads the record, which is why status counts it on disk and not in
        // memory.
        run("/lichdenskills xp Steve mining 7", "quit Steve");
        contains(run("/lichdenskills status"), "Records: 1 on disk, 0 in memory");
        assertTrue(Files.readString(record.toPath()).startsWith("# LichdenSkills. One player's Skilltree"));
        stop();
        start();
        run("join Steve");
        assertEquals(5, level("Steve", "mining"));
        assertEquals(7, xp("Steve", "mining"));
    }
}
