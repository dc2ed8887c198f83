// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.event.entity.EntityDamageEvent;

public class LivingEntity extends Entity {
    private final EntityType type;
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private double health = 20;
    private Player killer;
    private EntityDamageEvent lastDamage;

    public LivingEntity(EntityType type, String name, UUID id, Location location) {
        super(name, id, location);
        this.type = type;
        // Every attribute exists here, so getAttribute never gives null, unlike Bukkit for
        // attributes an entity lacks.
        for (Attribute attribute : Attribute.values()) attributes.put(attribute, new AttributeInstance(attribute.base()));
    }

    public LivingEntity(EntityType type, Location location) {
        this(type, type.name(), UUID.randomUUID(), location);
    }

    public EntityType getType() { return type; }

    public AttributeInstance getAttribute(Attribute attribute) { return attributes.get(attribute); }

    public double getHealth() { return health; }

    /**
     * Bukkit rejects health below zero or above the maximum, while this stores any value.
     */
    public void setHealth(double health) { this.health = health; }

    public boolean isDead() { return health <= 0; }

    public Player getKiller() { return killer; }

    public void setKiller(Player killer) { this.killer = killer; }

    public EntityDamageEvent getLastDamageCause() { return lastDamage; }

    public void setLastDamageCause(EntityDamageEvent event) { lastDamage = event; }
}
