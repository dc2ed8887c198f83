// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;

/** 36 slots; the main hand holds slot 0. */
public class PlayerInventory extends Inventory {
    public PlayerInventory() {
        // Paper's main hand follows the selected hotbar slot instead.
        super(InventoryType.PLAYER, null, 36, "Inventory", null);
    }

    public ItemStack getItemInMainHand() {
        return getItem(0) == null ? new ItemStack(Material.AIR) : getItem(0);
    }

    public void setItemInMainHand(ItemStack item) { setItem(0, item); }
}
