// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

/**
 * Paper's Firework is an interface, while here it is a class placed at its shooter's location.
 */
public class Firework extends Projectile {
    public Firework(LivingEntity shooter) { super("Firework", shooter); }
}
