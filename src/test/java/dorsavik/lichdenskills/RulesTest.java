/*
 * Checks the plugin's rule classes directly, without the console: the level curve, interval
 * grants, stat curves and caps, loading skills and source files, the placed-block ledger and saved
 * player records. Files are written into a JUnit temporary folder or a temporary file, and
 * warnings go into a list through a logger that does not pass them on. Only the ledger test builds
 * a Server, because its blocks need a world.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules under the jobs: the curve, grants, stats, source files, the ledger and the records. */
class RulesTest {
    @TempDir
    Path dir;

    /** A logger that keeps its warnings. */
    private static Logger logger(List<String> warnings) {
        // Turning off parent handlers keeps the captured warnings out of the normal console.
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) { warnings.add(record.getMessage()); }

            @Override
            public void flush() { }

            @Override
            public void close() { }
        });
        return logger;
    }

    private static YamlConfiguration yml(String text) throws Exception {
        // The text is written to a temporary file, loaded as YAML, and the file is deleted before
        // the configuration is returned.
        File file = File.createTempFile("rules", ".yml");
        Files.writeString(file.toPath(), text);
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(file);
        Files.delete(file.toPath());
        return yml;
    }

    @Test
    void levelCurveAndProgress() throws Exception {
        Levels levels = new Levels();
        // The default curve takes 100 × level² + 100 to the next level: 100 × 9 + 100 = 1000 at
        // level 3.
        assertEquals(1000, levels.toNext(3));
        levels.configure(yml("multiplier: 10\nbase: 50\n"));
        // With multiplier 10 and base 50: 10 × 9 + 50 = 140.
        assertEquals(140, levels.toNext(3));
        levels.configure(null);
        // configure(null) leaves the curve as it was, so 70 of 140 is half the bar; progress is
        // clamped to 0 and 1.
        assertEquals(0.5, levels.progress(3, 70));
        assertEquals(1.0, levels.progress(3, 500));
        assertEquals(0.0, levels.progress(3, -5));
        levels.configure(yml("multiplier: 0\nbase: 0\n"));
        assertEquals(1.0, levels.progress(0, 0), "a curve of zero is a full bar");
        // 100 × 100000² fits only in a long, so the cost has to be computed without int overflow.
        assertEquals(100000L * 100000L * 100, (long) new Levels().toNext(100000) - 100, "no int overflow");
    }

    @Test
    void grantsCountWholeIntervalsOnly() {
        // 0.5 luck every 5 levels: level 4 has no full interval, and level 12 has two, which gives
        // 1.0.
        Skills.Grant grant = new Skills.Grant("luck", 0.5, 5);
        assertEquals(0, grant.at(4));
        assertEquals(1.0, grant.at(12));
    }

    @Test
    void statsFollowTheirCurvesAndStopAtTheirCaps() throws Exception {
        Stats stats = new Stats();
        // Default curves: 55 health points give 40, and negative strength points give 0.
        assertEquals(40, stats.health(55));
        assertEquals(0.2581, stats.toughness(100), 1e-4);
        assertEquals(0.2188, stats.anvilDiscount(100), 1e-4);
        assertEquals(0, stats.strength(-10));
        assertTrue(stats.capped("luck", 150));
        assertFalse(stats.capped("luck", 149));
        assertTrue(stats.capped("crit-damage", 100));
        // Health becomes 2 per point with a cap of 10, so 4 points give 8 and 5 points reach the
        // cap; disabling crit also disables crit-damage, while critChance still works out 3 × 0.1.
        stats.configure(yml("health: {per-point: 2, cap: 10}\ncrit: {enabled: false, chance-per-point: 0.1}\n"));
        assertEquals(8, stats.health(4));
        assertTrue(stats.capped("health", 5));
        assertFalse(stats.enabled("crit-damage"));
        assertTrue(stats.enabled("strength"));
        assertEquals(0.3, stats.critChance(3), 1e-9);
    }

    @Test
    void sourceFilesLoadKeyedAndRuleSourcesAndListThem() throws Exception {
        // The mixed-case Mining key is stored as mining, the disabled agility is left out, and
        // fishing's unknown icon becomes a book.
        Files.writeString(dir.resolve("skills.yml"), "skills:\n  Mining: {row: 2}\n  fishing: {icon: NOTHING}\n"
                + "  agility: {enabled: false}\n");
        List<String> warnings = new ArrayList<>();
        Skills skills = new Skills();
        skills.load(dir.resolve("skills.yml").toFile(), logger(warnings));
        assertEquals(List.of("fishing", "mining"), skills.ids(), "by row, then order");
        // Skill lookup ignores case.
        assertEquals(Material.BOOK, skills.get("FISHING").icon);
        // mining.yml names its trigger once for all its sources; the minecraft: prefix is dropped,
        // and an unknown block name is warned about.
        Files.writeString(dir.resolve("mining.yml"), "trigger: block-break\nsources:\n  STONE: {xp: 1}\n"
                + "  minecraft:carrots: {xp: 4, age: 7}\n  cobblestone_x: {xp: 9}\n");
        // fishing.yml gives each rule its own trigger: a per of 0 is stored as 1, and an unknown
        // trigger is warned about.
        Files.writeString(dir.resolve("fishing.yml"), "sources:\n  jumps: {trigger: statistic, statistic: JUMP, per: 5, xp: 2}\n"
                + "  steps: {trigger: statistic, statistic: WALK, per: 0, xp: 3}\n  hits: {trigger: damage-taken, per-damage: true, "
                + "per-level: true, xp: 0.5}\n  odd: {trigger: dancing, xp: 50}\n  cod: {trigger: Fishing, item: cod, xp: 4}\n"
                + "pools:\n  treasure: [SADDLE, NOTHING]\n");
        Sources sources = new Sources();
        sources.load(dir.toFile(), skills, logger(warnings));
        // The 8 counted are stone, carrots, cobblestone_x, jumps, steps, hits, odd and cod, the
        // rejected ones included.
        assertEquals(8, sources.count(), "rejected sections count too");
        // A block source with no age is stored with -1.
        assertEquals(-1, sources.block(Material.STONE).age());
        assertEquals(7, sources.block(Material.CARROTS).age());
        assertEquals(1, sources.rules(Sources.Trigger.STATISTIC).get(1).per);
        assertTrue(sources.isTreasure(Material.SADDLE));
        assertEquals(Material.COD, sources.rules(Sources.Trigger.FISHING).get(0).item);
        assertTrue(warnings.containsAll(List.of("Skill fishing names an icon that does not exist, using a book.",
                "sources/mining.yml names a block that does not exist: cobblestone_x",
                "sources/fishing.yml source odd has no trigger this plugin knows.")), warnings::toString);
        List<String> listed = new ArrayList<>();
        // Listing sorts by XP, highest first; an item rule shows one and its item, while other
        // rules show their unit (per-step, per-damage or per-block) with a PAPER or crop icon.
        for (Sources.Listed entry : sources.listed("fishing")) listed.add(entry.name() + " " + entry.xp() + " " + entry.unit() + " " + entry.icon());
        assertEquals(List.of("Cod 4.0 one COD", "Steps 3.0 unit PAPER", "Jumps 2.0 5 jump PAPER", "Hits 0.5 half-heart PAPER"), listed);
        assertEquals("Carrots 4.0 block CARROT", sources.listed("mining").get(0).name() + " " + sources.listed("mining").get(0).xp()
                + " " + sources.listed("mining").get(0).unit() + " " + sources.listed("mining").get(0).icon());
        // Trigger names are trimmed and hyphenated.
        assertEquals(Sources.Trigger.BLOCK_BREAK, Sources.Trigger.of(" block-break "));
        // No kill sources were loaded, so the creature lookup has nothing to return.
        assertNull(sources.creature(EntityType.ZOMBIE, false));
    }

    @Test
    void blockLedgerForgetsTheOldestAndBrokenBlocks() throws Exception {
        // Building a Server is needed for the world that Bukkit.getServer() supplies to the blocks
        // below.
        new Server(dir.toFile(), System.out);
        List<Block> blocks = new ArrayList<>();
        for (int x = 0; x < 3; x++) {
            blocks.add(new Block(new Location(org.bukkit.Bukkit.getServer().getWorld("world"), x, 64, 0), Material.STONE, new BlockData()));
        }
        BlockLedger ledger = new BlockLedger(dir.resolve("placed.yml").toFile(), logger(new ArrayList<>()));
        // With a limit of 2, placing three blocks forgets the oldest, and breaking a block removes
        // it.
        ledger.configure(true, 2);
        for (Block block : blocks) ledger.placed(block);
        assertFalse(ledger.wasPlaced(blocks.get(0)));
        assertTrue(ledger.wasPlaced(blocks.get(1)));
        ledger.broken(blocks.get(1));
        assertEquals(1, ledger.size());
        ledger.save();
        // While the ledger is turned off, every block reads as not placed.
        ledger.configure(false, 2);
        assertFalse(ledger.wasPlaced(blocks.get(2)));
        // A negative limit is treated as 0, yet load() still reads the saved spot back.
        ledger.configure(true, -1);
        ledger.load();
        assertTrue(ledger.wasPlaced(blocks.get(2)), "read back from the file");
        ledger.placed(blocks.get(0));
        assertFalse(ledger.wasPlaced(blocks.get(0)), "a limit of 0 records nothing");
    }

    @Test
    void recordsSaveWhenChangedAndReadBack() throws Exception {
        Users users = new Users(dir.toFile(), logger(new ArrayList<>()));
        UUID id = UUID.randomUUID();
        SkillData data = users.get(id);
        // Saving an unchanged record writes nothing.
        users.save(data);
        assertFalse(dir.resolve(id + ".yml").toFile().exists(), "nothing changed, nothing written");
        data.setLevel("mining", 4);
        data.setXp("mining", 12.5);
        data.setStatistic("JUMP", 300);
        // The level of -2 comes back as 0 after the save and reload.
        data.setLevel("defense", -2);
        // A yml file whose name is not a UUID is not listed among known records.
        Files.writeString(dir.resolve("notes.yml"), "x: 1\n");
        // Unloading saves the changed record, which the new Users instance below reads back.
        users.unload(id);
        assertEquals(0, users.loaded());
        assertEquals(List.of(id), users.known());
        SkillData read = new Users(dir.toFile(), logger(new ArrayList<>())).get(id);
        assertEquals(4, read.level("mining"));
        assertEquals(12.5, read.xp("mining"));
        assertEquals(300, read.statistic("JUMP"));
        // A statistic never set reads as -1.
        assertEquals(-1, read.statistic("WALK"));
        assertEquals(0, read.level("defense"));
        assertFalse(read.dirty());
    }
}
