// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    /** Prints the drop, as a player would see it land. */
    public Item dropItemNaturally(Location location, ItemStack item) {
        // Only prints a line, where Bukkit spawns the item entity near the location at a small
        // random offset.
        server.print("[drop] " + item.getType() + " at " + location);
        return new Item(location, item);
    }
}
