// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

public class PrepareAnvilEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final AnvilInventory anvil;
    private final List<LivingEntity> viewers;

    public PrepareAnvilEvent(AnvilInventory anvil, List<LivingEntity> viewers) {
        this.anvil = anvil;
        this.viewers = viewers;
    }

    public AnvilInventory getInventory() { return anvil; }

    /** The result slot. */
    public ItemStack getResult() { return anvil.getItem(2); }

    public List<LivingEntity> getViewers() { return viewers; }
}
