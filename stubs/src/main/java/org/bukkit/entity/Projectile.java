// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

public class Projectile extends Entity {
    private final LivingEntity shooter;

    public Projectile(String name, LivingEntity shooter) {
        // A null shooter throws here, while Bukkit projectiles may have no shooter.
        super(name, UUID.randomUUID(), shooter.getLocation());
        this.shooter = shooter;
    }

    public LivingEntity getShooter() { return shooter; }
}
