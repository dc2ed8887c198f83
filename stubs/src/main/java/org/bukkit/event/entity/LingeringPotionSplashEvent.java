// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Unlike Bukkit's, this event cannot be cancelled.
 */
public class LingeringPotionSplashEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final ThrownPotion potion;

    public LingeringPotionSplashEvent(ThrownPotion potion) { this.potion = potion; }

    public ThrownPotion getEntity() { return potion; }
}
