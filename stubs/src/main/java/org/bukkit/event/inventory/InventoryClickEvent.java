// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.LivingEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** A click on a view: the raw slot counts across the top and then the bottom inventory. */
public class InventoryClickEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final InventoryView view;
    private final LivingEntity who;
    private final int rawSlot;
    private boolean cancelled;

    public InventoryClickEvent(InventoryView view, LivingEntity who, int rawSlot) {
        this.view = view;
        this.who = who;
        this.rawSlot = rawSlot;
    }

    public Inventory getInventory() { return view.getTopInventory(); }

    public LivingEntity getWhoClicked() { return who; }

    public int getRawSlot() { return rawSlot; }

    /** The inventory the raw slot falls in, or null outside the window. */
    public Inventory getClickedInventory() {
        int top = view.getTopInventory().getSize();
        if (rawSlot < 0) return null;
        if (rawSlot < top) return view.getTopInventory();
        return rawSlot < top + view.getBottomInventory().getSize() ? view.getBottomInventory() : null;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        int top = view.getTopInventory().getSize();
        // This is a plain offset, so raw slot top+0 is bottom slot 0, while Bukkit maps a player
        // inventory's rows so the hotbar lands on slots 0 to 8.
        return rawSlot < top ? rawSlot : rawSlot - top;
    }

    public ItemStack getCurrentItem() {
        Inventory clicked = getClickedInventory();
        return clicked == null ? null : clicked.getItem(getSlot());
    }

    @Override
    public boolean isCancelled() { return cancelled; }

    @Override
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
