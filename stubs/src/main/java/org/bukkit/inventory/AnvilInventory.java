// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

/** Slots: 0 and 1 the inputs, 2 the result. */
public class AnvilInventory extends Inventory {
    private int repairCost;

    public AnvilInventory(ItemStack first, ItemStack second, int repairCost) {
        // The location is always null here, while Paper's anvil inventory gives the block's
        // location.
        super(InventoryType.ANVIL, null, 3, "Repair & Name", null);
        setItem(0, first);
        setItem(1, second);
        this.repairCost = repairCost;
    }

    public ItemStack getFirstItem() { return getItem(0); }

    public ItemStack getSecondItem() { return getItem(1); }

    public int getRepairCost() { return repairCost; }

    public void setRepairCost(int levels) { repairCost = levels; }
}
