package dorsavik.lichdenskills;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;

/**
 * Writes each player's skill bonuses to the vanilla attributes as transient
 * modifiers, so nothing is stored and they are rewritten whenever applied.
 */
final class Attributes {

    /**
     * Modifier ids written as name UUIDs, so they are stable across restarts.
     */
    private static UUID idFor(String name) {
        // The same name always yields the same UUID, so set and clear can find an earlier modifier
        // by id without keeping it anywhere.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }

    private static final UUID HEALTH_ID = idFor("lichdenskills:health");
    private static final UUID LUCK_ID = idFor("lichdenskills:luck");

    private final LichdenSkills plugin;

    Attributes(LichdenSkills plugin) {
        this.plugin = plugin;
    }

    /** Max health and luck, written from the skill levels. */
    void apply(Player player) {
        SkillData data = plugin.users().get(player.getUniqueId());
        Stats stats = plugin.stats();
        Skills skills = plugin.skills();

        // Read it before touching the attribute, so it can be restored afterwards.
        double health = player.getHealth();

        // A disabled stat gives 0, which set treats as "remove the modifier and add none".
        double hp = stats.enabled("health") ? stats.health(stats.points(skills, data, "health")) : 0;
        set(player, Attribute.GENERIC_MAX_HEALTH, HEALTH_ID, "lichdenskills.health", hp);

        double luck = stats.enabled("luck") ? stats.luckAttribute(stats.points(skills, data, "luck")) : 0;
        set(player, Attribute.GENERIC_LUCK, LUCK_ID, "lichdenskills.luck", luck);

        AttributeInstance max = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
        // Only a living player with health above zero gets the restore.
        if (max != null && !player.isDead() && health > 0) {
            // Restore what you were holding, capped to the new maximum. Only nudge
            // it when it actually moved.
            double target = Math.min(health, max.getValue());
            if (Math.abs(player.getHealth() - target) > 1.0E-6) {
                player.setHealth(target);
            }
        }
    }

    void clear(Player player) {
        set(player, Attribute.GENERIC_MAX_HEALTH, HEALTH_ID, "lichdenskills.health", 0);
        set(player, Attribute.GENERIC_LUCK, LUCK_ID, "lichdenskills.luck", 0);
    }

    private void set(Player player, Attribute attribute, UUID id, String name, double value) {
        AttributeInstance instance = player.getAttribute(attribute);
        if (instance == null) return;

        // Compare first, so an unchanged modifier is not removed and re-added.
        AttributeModifier existing = instance.getModifier(id);
        // Already at this amount, so nothing is rewritten; a missing modifier with value 0 falls
        // through and changes nothing.
        if (existing != null && Math.abs(existing.getAmount() - value) < 1.0E-9) return;
        if (existing != null) instance.removeModifier(id);
        // Zero or negative values leave the attribute with no modifier, so a bonus here is never
        // negative.
        if (value > 0) {
            instance.addTransientModifier(new AttributeModifier(
                    id, name, value, AttributeModifier.Operation.ADD_NUMBER));
        }
    }

    /**
     * Strip modifiers from all of a player's attributes whose name contains one
     * of the configured strip names. Returns how many were removed.
     */
    int strip(Player player) {
        List<String> names = plugin.getConfig().getStringList("attributes.strip-names");
        if (names.isEmpty()) return 0;
        List<String> lowered = new ArrayList<>();
        for (String name : names) lowered.add(name.toLowerCase(Locale.ROOT));

        int removed = 0;
        for (Attribute attribute : Attribute.values()) {
            AttributeInstance instance = player.getAttribute(attribute);
            if (instance == null) continue;
            // Iterate a copy, because removing from the live collection while looping over it is
            // not allowed.
            for (AttributeModifier modifier : new ArrayList<>(instance.getModifiers())) {
                // A null name is treated as blank and skipped below.
                String key = modifier.getName() == null ? "" : modifier.getName().toLowerCase(Locale.ROOT);
                // A blank modifier name is ignored.
                if (key.isEmpty()) continue;
                for (String name : lowered) {
                    // This is a substring match, so a listed "health" also removes this plugin's
                    // own lichdenskills.health modifier.
                    if (key.contains(name)) {
                        instance.removeModifier(modifier);
                        removed++;
                        // Count each modifier once, even when several names match it.
                        break;
                    }
                }
            }
        }
        return removed;
    }
}
