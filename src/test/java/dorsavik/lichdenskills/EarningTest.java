/*
 * Checks which game actions pay XP under the shipped source files, and what a level-up shows and
 * fires. Each action is a console line such as break, kill, hurt, fish, brew or anvil, and the
 * assertions read the XP the plugin holds through xp() and level(). Every test starts from a fresh
 * server with Steve joined. Tests that edit a yml file go through set(), which saves the file and
 * runs /lichdenskills reload before the next action.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What pays XP, by the shipped sources, and what a level-up does. */
class EarningTest extends PluginHarness {

    @BeforeEach
    void begin() throws Exception {
        start();
        run("join Steve");
    }

    @Test
    void breakingPaysGrownCropsAndBlocksNobodyPlaced() throws Exception {
        // The wheat at age 6 pays nothing, so the 6 farming XP comes from the wheat at age 7 and
        // the beetroots at age 3.
        run("break Steve WHEAT 0 64 0 7", "break Steve WHEAT 0 64 1 6", "break Steve BEETROOTS 0 64 2 3");
        assertEquals(6, xp("Steve", "farming"));
        // The first break of the placed stone pays nothing and removes the spot from the ledger,
        // so the second break at the same spot pays.
        run("place Steve STONE 1 64 1", "break Steve STONE 1 64 1", "break Steve STONE 1 64 1");
        assertEquals(1, xp("Steve", "mining"), "only the second break, once the ledger forgot the spot");
        // The placed grass block still pays excavation, while the placed dirt stays in the ledger.
        run("place Steve GRASS_BLOCK 2 64 2", "break Steve GRASS_BLOCK 2 64 2", "place Steve DIRT 3 64 3");
        assertEquals(1, xp("Steve", "excavation"), "ignore-placed pays for a placed block");
        stop();
        // Stopping saves the ledger, and only the dirt spot is left because the other placed spots
        // were broken.
        assertEquals(java.util.List.of("world:3,64,3"),
                YamlConfiguration.loadConfiguration(data("data/placed.yml")).getStringList("placed"));
        start();
        run("join Steve", "break Steve DIRT 3 64 3");
        assertEquals(1, xp("Steve", "excavation"), "the ledger is read back at the start");
    }

    @Test
    void killsPayFromTheMeleeOrTheProjectileTable() {
        // The zombie is a melee kill paid to fighting; the two arrow kills are paid to archery
        // from the projectile table.
        run("kill Steve ZOMBIE", "kill Steve SKELETON arrow", "kill Steve CREEPER arrow");
        assertEquals(10, xp("Steve", "fighting"));
        assertEquals(24, xp("Steve", "archery"));
    }

    @Test
    void damageTakenPaysEveryMatchingRule() {
        run("hurt Steve ENTITY_ATTACK 4 ZOMBIE");
        assertEquals(2 + 1, xp("Steve", "defense"), "mob-hits per damage, and hazards");
        // A hit from another player adds 2 more for 1 damage, so the matching rules sum to 3 + 2 +
        // 1.
        run("hurt Steve ENTITY_ATTACK 1 player Alex");
        assertEquals(3 + 2 + 1, xp("Steve", "defense"));
        // The fall pays agility 3 for 3 damage and leaves defense unchanged.
        run("hurt Steve FALL 3");
        assertEquals(6, xp("Steve", "defense"), "hazards exclude falls");
        assertEquals(3, xp("Steve", "agility"));
        run("hurt Steve ENTITY_ATTACK 20 ZOMBIE");
        assertEquals(6, xp("Steve", "defense"), "the rules here pay only those who survive");
    }

    @Test
    void fishingPaysByItemElseByPool() {
        // Salmon pays 12 by item, the name tag adds 30 and the stick adds 5; items with no rule of
        // their own are paid from a pool.
        run("fish Steve SALMON");
        assertEquals(12, xp("Steve", "fishing"));
        run("fish Steve NAME_TAG");
        assertEquals(42, xp("Steve", "fishing"));
        run("fish Steve STICK");
        assertEquals(47, xp("Steve", "fishing"));
    }

    @Test
    void statisticsPayPerStepAfterTheFirstReading() throws Exception {
        set("sources/defense.yml", "sources.training", java.util.Map.of("trigger", "statistic", "statistic", "JUMP", "per", 50, "xp", 1));
        run("statistic Steve JUMP 1000", "tick 12000");
        assertEquals(0, xp("Steve", "agility"), "the first reading only seeds");
        // Five jumps are under one step of 50, and the reading stays at the seed of 1000, so the
        // next reading counts 250 jumps: 250 / 50 = 5 defense XP.
        run("statistic Steve JUMP 1005", "tick 12000");
        assertEquals(0, xp("Steve", "agility"), "below the minimum");
        run("statistic Steve JUMP 1250", "tick 12000");
        assertEquals(12.5, xp("Steve", "agility"), "5 XP per 100 jumps, for all 250 since the seed");
        assertEquals(5, xp("Steve", "defense"), 1e-9, "a second rule on the same statistic keeps its own reading");
    }

    @Test
    void aBrewGivesThreePayingTakeOutsByTier() {
        run("takeout Steve 1 64 1 0 SWIFTNESS");
        assertEquals(0, xp("Steve", "alchemy"), "no brew, no pay");
        // After one brew each slot pays once, by tier: AWKWARD 2, SWIFTNESS 5, LONG_SWIFTNESS 8.
        // Slot 0, taken out a second time, pays nothing.
        run("brew 1 64 1", "takeout Steve 1 64 1 0 AWKWARD", "takeout Steve 1 64 1 1 SWIFTNESS",
                "takeout Steve 1 64 1 2 LONG_SWIFTNESS", "takeout Steve 1 64 1 0 STRONG_HEALING");
        assertEquals(2 + 5 + 8, xp("Steve", "alchemy"));
        run("brew 1 64 1", "takeout Steve 1 64 1 0 WATER", "takeout Steve 1 64 1 0 STRONG_HEALING");
        assertEquals(15 + 8, xp("Steve", "alchemy"), "water is no brew");
        // The trailing 1 brews a single bottle, so only one of the two take-outs pays 5.
        run("brew 1 64 1 1", "takeout Steve 1 64 1 0 SWIFTNESS", "takeout Steve 1 64 1 1 SWIFTNESS");
        assertEquals(23 + 5, xp("Steve", "alchemy"), "one bottle brewed, one paying take-out");
    }

    @Test
    void consumedAndThrownPotionsPay() {
        // The potion pays 1 and the cod nothing; the two regular splash potions pay 6 between
        // them, and the lingering one pays nothing.
        run("consume Steve POTION HEALING", "consume Steve COD");
        assertEquals(1, xp("Steve", "alchemy"));
        run("splash Steve POISON", "splash Steve SWIFTNESS lingering", "splash Steve LONG_POISON");
        assertEquals(7, xp("Steve", "alchemy"), "regular potions only");
    }

    @Test
    void enchantingPaysPerLevel() {
        // 30 enchanting levels pay 60, which is 2 XP per level.
        run("enchant Steve 30");
        assertEquals(60, xp("Steve", "enchanting"));
    }

    @Test
    void anvilPaysTheFirstMatchingRulePerLevelOfTheCost() {
        // The sword and book pay 3 per cost level (10 → 30); the pickaxe repair and the book
        // combine pay 2 per level (4 → 8, 3 → 6); paper matches no rule.
        run("anvil Steve DIAMOND_SWORD ENCHANTED_BOOK 10");
        assertEquals(30, xp("Steve", "forging"));
        run("anvil Steve IRON_PICKAXE IRON_PICKAXE 4");
        assertEquals(38, xp("Steve", "forging"));
        run("anvil Steve BOOK ENCHANTED_BOOK 3");
        assertEquals(44, xp("Steve", "forging"));
        run("anvil Steve PAPER PAPER 5");
        assertEquals(44, xp("Steve", "forging"));
    }

    @Test
    void grindstonePaysPerEnchantmentLevelRemoved() {
        // 5 + 3 enchantment levels removed pay 8; the unenchanted sword pays nothing.
        run("grindstone Steve DIAMOND_SWORD:5 ENCHANTED_BOOK:3", "grindstone Steve DIAMOND_SWORD");
        assertEquals(8, xp("Steve", "forging"));
    }

    @Test
    void levelUpShowsItselfAndFiresTheEvent() {
        // 1200 XP pays 100, 200 and 500 for levels 1 to 3, leaving 400 toward level 4; the chat
        // line, sound, log line and event all show the jump from 0 to 3.
        String out = run("/lichdenskills xp Steve defense 1200");
        contains(out, "[to Steve] [Skills] Defense went from level 0 to 3! Gained: +3 Toughness, +3 Health\n",
                "[sound Steve] ENTITY_PLAYER_LEVELUP 0.6 0.5\n", "[LichdenSkills] INFO: Steve defense 0 -> 3\n",
                "[event] SkillLevelUpEvent getLevel=3 getPlayer=Steve getPreviousLevel=0 getSkill=defense\n");
        contains(run("tick 1"), "[action bar Steve] Defense level 3\n");
        assertEquals(5, run("tick 100").split("action bar").length - 1, "every half second, six in all");
        assertEquals(1200 - 100 - 200 - 500, xp("Steve", "defense"));
        run("/lichdenskills level Steve defense 100", "/lichdenskills xp Steve defense 5000");
        assertEquals(0, xp("Steve", "defense"), "a maxed skill takes nothing");
        // From level 99 the huge award reaches 100, and the XP beyond the cap is not kept.
        run("/lichdenskills level Steve mining 99", "/lichdenskills xp Steve mining 999999");
        assertEquals(100, level("Steve", "mining"));
        assertEquals(0, xp("Steve", "mining"), "at the cap the rest is dropped");
    }

    @Test
    void nothingPaysInCreativeOrADisabledWorld() throws Exception {
        // In creative mode the kill pays nothing; after returning to survival, Alex's kill in a
        // disabled world pays nothing either.
        run("gamemode Steve CREATIVE", "kill Steve ZOMBIE", "gamemode Steve SURVIVAL");
        set("config.yml", "levelling.disabled-worlds", java.util.List.of("Nether"));
        run("join Alex nether", "kill Alex ZOMBIE");
        assertEquals(0, xp("Steve", "fighting") + xp("Alex", "fighting"));
        set("config.yml", "levelling.disable-in-creative", false);
        // With disable-in-creative off, a spectator's zombie kill pays the usual 10.
        run("gamemode Steve SPECTATOR", "kill Steve ZOMBIE");
        assertEquals(10, xp("Steve", "fighting"));
        assertFalse(log().contains("SEVERE"));
    }
}
