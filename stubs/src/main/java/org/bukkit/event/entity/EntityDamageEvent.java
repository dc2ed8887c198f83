// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** The stand-in has no armour: the final damage is the damage as plugins left it. */
public class EntityDamageEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    /**
     * Only a few of Bukkit's damage causes, and only the BASE modifier, exist here.
     */
    public enum DamageCause { ENTITY_ATTACK, PROJECTILE, FALL, FIRE }

    public enum DamageModifier { BASE }

    private final Entity entity;
    private final DamageCause cause;
    private final double original;
    private double damage;
    private boolean cancelled;

    public EntityDamageEvent(Entity entity, DamageCause cause, double damage) {
        this.entity = entity;
        this.cause = cause;
        this.original = damage;
        this.damage = damage;
    }

    public Entity getEntity() { return entity; }

    public DamageCause getCause() { return cause; }

    public double getDamage() { return damage; }

    public void setDamage(double damage) { this.damage = damage; }

    /** The damage the event started with. */
    public double getOriginalDamage(DamageModifier modifier) { return original; }

    public double getFinalDamage() { return damage; }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
