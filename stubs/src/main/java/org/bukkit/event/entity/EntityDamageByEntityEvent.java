// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private final Entity damager;
    private final boolean critical;

    public EntityDamageByEntityEvent(Entity damager, Entity entity, DamageCause cause, double damage, boolean critical) {
        super(entity, cause, damage);
        this.damager = damager;
        this.critical = critical;
    }

    public Entity getDamager() { return damager; }

    public boolean isCritical() { return critical; }
}
