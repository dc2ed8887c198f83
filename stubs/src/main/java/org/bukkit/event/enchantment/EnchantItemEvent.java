// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.enchantment;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's is cancellable and its cost settable, while here it is neither.
 */
public class EnchantItemEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final Player enchanter;
    private final int cost;

    public EnchantItemEvent(Player enchanter, int cost) {
        this.enchanter = enchanter;
        this.cost = cost;
    }

    public Player getEnchanter() { return enchanter; }

    public int getExpLevelCost() { return cost; }
}
