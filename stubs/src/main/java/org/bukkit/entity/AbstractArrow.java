// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

/**
 * Paper's AbstractArrow is an interface, while here it is a class placed at its shooter's
 * location.
 */
public class AbstractArrow extends Projectile {
    public AbstractArrow(LivingEntity shooter) { super("Arrow", shooter); }
}
