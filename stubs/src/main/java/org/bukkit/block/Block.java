// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/**
 * Type and data are fixed here; Bukkit's block reads the world.
 */
public class Block {
    private final Location location;
    private final Material type;
    private final BlockData data;

    public Block(Location location, Material type, BlockData data) {
        this.location = location;
        this.type = type;
        this.data = data;
    }

    public Material getType() { return type; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    public BlockData getBlockData() { return data; }
}
