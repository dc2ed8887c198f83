// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory;

import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryType type;
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;
    private final Location location;

    public Inventory(InventoryType type, InventoryHolder holder, int size, String title, Location location) {
        this.type = type;
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
        this.location = location;
    }

    public InventoryType getType() { return type; }

    public InventoryHolder getHolder() { return holder; }

    public Location getLocation() { return location; }

    public int getSize() { return items.length; }

    public String title() { return title; }

    public ItemStack getItem(int slot) { return items[slot]; }

    /**
     * Keeps the stack itself, so later changes to it show in the slot; Paper stores a copy.
     */
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
}
