package dorsavik.lichdenskills;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

/**
 * The marker on every inventory this plugin opens, so menus are recognised by their
 * holder rather than by the items in them.
 */
final class MenuHolder implements InventoryHolder {

    /**
     * Kind tells the menus apart. skill and page say which skill and page are shown.
     */
    enum Kind {MAIN, SKILL, STATS, SOURCES}

    final Kind kind;
    final String skill;
    final int page;

    private Inventory inventory;

    MenuHolder(Kind kind, String skill, int page) {
        this.kind = kind;
        this.skill = skill;
        this.page = page;
    }

    /**
     * The holder is created before the inventory it marks. Until this runs, getInventory() returns
     * null.
     */
    void attach(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        return inventory;
    }
}
