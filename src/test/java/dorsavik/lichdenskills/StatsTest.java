/*
 * Drives the plugin through harness commands for one joined player, Steve, and checks the printed
 * lines for each stat's effect in play. Health and luck arrive as attribute modifiers, and other
 * modifiers are stripped on join. Strength and crit raise the damage dealt, toughness lowers the
 * damage taken, and regeneration raises healing. Wisdom changes experience and anvil costs, and
 * luck adds extra drops. A config value set partway through a test changes what the runs after it
 * print.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.bukkit.attribute.Attribute;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** What the stats do in play: attributes, damage, healing, experience, anvils and drops. */
class StatsTest extends PluginHarness {

    @BeforeEach
    void begin() throws Exception {
        start();
        run("join Steve");
    }

    @Test
    void healthAndLuckAreModifiersKeptWithinTheNewMaximum() {
        run("/lichdenskills level Steve defense 10", "/lichdenskills level Steve mining 5");
        contains(run("attributes Steve"), "max health 30 = 20 + 10 (lichdenskills.health); health 20; luck 0.1\n");
        // Healing 8 lifts health from 20 to 28, under the max of 30. Lowering defense to 4 drops
        // the max to 24, so health must be pulled down from 28 to 24.
        run("heal Steve SATIATED 8");
        run("/lichdenskills level Steve defense 4");
        contains(run("attributes Steve"), "max health 24 = 20 + 4 (lichdenskills.health); health 24;");
        // server.player finds Steve even while offline, so the check sees the plain base of 20
        // once quitting has taken the modifier off; rejoining must give the max of 24 again.
        run("quit Steve");
        assertEquals(20, server.player("Steve").getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        contains(run("join Steve", "attributes Steve"), "max health 24");
    }

    @Test
    void leftoverModifiersAreStrippedOnJoinAndCounted() {
        // Two foreign modifiers stay on through the quit, but only the max-health one counts as
        // leftover, since the count is 1 and luck still reads 1 after the join.
        run("modifier Steve GENERIC_MAX_HEALTH AuraSkills-Health 10", "modifier Steve GENERIC_LUCK luck-charm 1",
                "quit Steve");
        contains(run("join Steve"), "Removed 1 leftover attribute modifier(s) from Steve");
        contains(run("attributes Steve"), "max health 20 = 20; health 20; luck 1\n");
        contains(run("/lichdenskills status"), "Leftover modifiers removed: 1,");
    }

    @Test
    void strengthAndCritRaiseWeaponDamageAndToughnessLowersDamageTaken() throws Exception {
        run("/lichdenskills level Steve fighting 1", "hold Steve IRON_SWORD");
        contains(run("hit Steve ZOMBIE 100"), "damage 100 -> 100.4\n");
        contains(run("hit Steve ZOMBIE 100 arrow"), "damage 100 -> 100.4\n");
        set("config.yml", "combat.weapons", java.util.List.of("SWORD", "BOW"));
        // With the weapon list narrowed to swords and bows, a pickaxe hit is not raised, yet the
        // firework hit still is, so that list does not hold back the firework hit.
        run("hold Steve IRON_PICKAXE");
        contains(run("hit Steve ZOMBIE 100"), "damage 100 -> 100\n");
        contains(run("hit Steve ZOMBIE 100 firework"), "damage 100 -> 100.4\n");
        set("config.yml", "stats.crit.chance-per-point", 1);
        set("config.yml", "stats.crit.chance-cap", 1);
        // A chance of 1 per point, capped at 1, makes fighting 2 crit every time: 126 equals
        // 100.8, the level-2 strength result, times 1.25. A hit run with crit gets only the 0.8
        // strength bonus.
        run("/lichdenskills level Steve fighting 2", "hold Steve IRON_SWORD");
        contains(run("hit Steve ZOMBIE 100"), "damage 100 -> 126\n");
        contains(run("hit Steve ZOMBIE 100 crit"), "damage 100 -> 100.8\n");
        run("/lichdenskills level Steve defense 10");
        contains(run("hurt Steve ENTITY_ATTACK 10 ZOMBIE"), "damage 10 -> 9.706\n");
        set("config.yml", "combat.enabled", false);
        contains(run("hurt Steve ENTITY_ATTACK 10 ZOMBIE"), "damage 10 -> 10\n");
    }

    @Test
    void regenerationRaisesNaturalAndPotionHealing() {
        // The fall damage first takes health below the max. SATIATED and MAGIC_REGEN healing then
        // rise from 2 to 2.4, while plain MAGIC healing stays at 2.
        run("/lichdenskills level Steve agility 10", "hurt Steve FALL 10");
        contains(run("heal Steve SATIATED 2"), "heal 2 -> 2.4\n");
        contains(run("heal Steve MAGIC_REGEN 2"), "heal 2 -> 2.4\n");
        contains(run("heal Steve MAGIC 2"), "heal 2 -> 2\n");
    }

    @Test
    void wisdomRaisesExperienceAndLowersAnvilCostsNeverBelowOne() {
        run("/lichdenskills level Steve enchanting 100");
        // Enchanting 100 multiplies experience by 1.4, so 10 gives 14, while 1 gives 1.4, which
        // comes out as the whole number 1.
        contains(run("exp Steve 10"), "exp 10 -> 14\n");
        contains(run("exp Steve 1"), "exp 1 -> 1\n");
        contains(run("anvil Steve IRON_SWORD IRON_SWORD 10"), "anvil cost 10 -> 8\n");
        contains(run("anvil Steve IRON_SWORD IRON_SWORD 1"), "anvil cost 1 -> 1\n");
    }

    @Test
    void luckDoublesDropsOfSourceBlocksNobodyPlaced() throws Exception {
        set("config.yml", "stats.luck.double-drop-per-point", 1);
        set("config.yml", "stats.luck.double-drop-cap", 1);
        run("/lichdenskills level Steve mining 1");
        contains(run("break Steve STONE 1 64 1"), "[drop] STONE at world 1,64,1\n");
        assertFalse(run("place Steve STONE 2 64 2", "break Steve STONE 2 64 2").contains("[drop]"));
        assertFalse(run("break Steve BOOK 3 64 3").contains("[drop]"), "no source block");
    }
}
