// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public class ThrownPotion extends Projectile {
    private final ItemStack item;

    public ThrownPotion(LivingEntity shooter, ItemStack item) {
        super("Potion", shooter);
        this.item = item;
    }

    public ItemStack getItem() { return item; }
}
