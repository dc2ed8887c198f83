// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slots: 0 upper and 1 lower input, 2 the result. */
public class GrindstoneInventory extends Inventory {
    public GrindstoneInventory(ItemStack upper, ItemStack lower) {
        super(InventoryType.GRINDSTONE, null, 3, "Repair & Disenchant", null);
        setItem(0, upper);
        setItem(1, lower);
    }

    public ItemStack getUpperItem() { return getItem(0); }

    public ItemStack getLowerItem() { return getItem(1); }
}
