package dorsavik.lichdenskills;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

/**
 * Applies the combat stat bonuses. Strength scales outgoing damage, crit gives
 * a chance for bonus damage, toughness trims incoming damage. Bonuses are
 * applied to the damage event itself.
 */
final class CombatListener implements Listener {

    private final LichdenSkills plugin;

    CombatListener(LichdenSkills plugin) {
        this.plugin = plugin;
    }

    /**
     * Runs after lower priorities have changed the damage, and skips hits that are already
     * cancelled.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onDamage(EntityDamageByEntityEvent event) {
        if (!plugin.getConfig().getBoolean("combat.enabled", true)) return;

        double damage = event.getDamage();

        // Outgoing: strength and crit only apply to a player's own hit.
        Player attacker = attacker(event);
        boolean projectile = event.getDamager() instanceof Projectile;
        // Among projectiles, only arrows and fireworks count as weapon attacks.
        boolean weaponAttack = !projectile
                || event.getDamager() instanceof AbstractArrow
                || event.getDamager() instanceof Firework;
        if (attacker != null && plugin.allowed(attacker) && weaponAttack && isWeapon(attacker, projectile)) {
            // Strength is a fraction: 8 damage with strength 0.25 gives 8 * 1.25 = 10.
            damage *= 1.0 + points(attacker, "strength", true);

            double chance = points(attacker, "crit-chance", false);
            // A vanilla critical hit skips the skill crit roll unless configured otherwise.
            boolean vanillaCrit = event.isCritical()
                    && plugin.getConfig().getBoolean("stats.crit.skip-vanilla-crit", true);
            if (!vanillaCrit && chance > 0 && ThreadLocalRandom.current().nextDouble() < chance) {
                // For example, a base of 1.5 plus 0.2 crit damage turns 10 damage into 17.
                damage *= plugin.stats().critBase() + points(attacker, "crit-damage", false);
            }
        }

        // Incoming: toughness reduces damage the player takes from anything.
        if (event.getEntity() instanceof Player player && plugin.allowed(player)) {
            // Toughness 0.3 leaves 70% of the damage; values above 1 go negative and are clamped
            // to 0 below.
            damage *= 1.0 - points(player, "toughness", false);
        }

        // Only write back when the damage changed; untouched events keep their damage exactly as
        // given.
        if (damage != event.getDamage()) {
            event.setDamage(Math.max(0, damage));
        }
    }

    private static Player attacker(EntityDamageByEntityEvent event) {
        if (event.getDamager() instanceof Player player) return player;
        // A shooter that is not a player, such as a dispenser, gives no attacker.
        if (event.getDamager() instanceof Projectile p && p.getShooter() instanceof Player shooter) {
            return shooter;
        }
        return null;
    }

    /**
     * Whether the hit counts as a weapon attack. Melee hits match when the
     * main-hand material name equals a listed key or ends in "_" plus the key;
     * projectile hits match when a bow, crossbow or trident is listed.
     */
    private boolean isWeapon(Player player, boolean projectile) {
        List<String> weapons = plugin.getConfig().getStringList("combat.weapons");
        // Empty list means every hit counts.
        if (weapons.isEmpty()) return true;

        if (projectile) {
            for (String weapon : weapons) {
                String key = weapon.toUpperCase(Locale.ROOT);
                // Listing any one of these allows every arrow or firework hit, whatever launched
                // it.
                if (key.equals("BOW") || key.equals("CROSSBOW") || key.equals("TRIDENT")) return true;
            }
            return false;
        }
        String name = player.getInventory().getItemInMainHand().getType().name();
        for (String weapon : weapons) {
            String key = weapon.toUpperCase(Locale.ROOT);
            // "AXE" matches IRON_AXE but not IRON_PICKAXE, because the suffix must include the
            // underscore.
            if (name.endsWith("_" + key) || name.equals(key)) return true;
        }
        return false;
    }

    private double points(Player player, String stat, boolean outgoing) {
        if (!plugin.stats().enabled(stat)) return 0;
        SkillData data = plugin.users().get(player.getUniqueId());
        double p = plugin.stats().points(plugin.skills(), data, stat);
        return switch (stat) {
            case "strength" -> plugin.stats().strength(p);
            case "toughness" -> plugin.stats().toughness(p);
            case "crit-chance" -> plugin.stats().critChance(p);
            case "crit-damage" -> plugin.stats().critDamage(p);
            // A stat name with no formula adds nothing.
            default -> 0;
        };
    }
}
