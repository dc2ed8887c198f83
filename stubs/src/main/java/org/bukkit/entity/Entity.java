// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Entity extends CommandSender {
    private final UUID id;
    private Location location;

    public Entity(String name, UUID id, Location location) {
        super(name, false);
        this.id = id;
        this.location = location;
    }

    public UUID getUniqueId() { return id; }

    public Location getLocation() { return location; }

    public World getWorld() { return location.getWorld(); }

    /**
     * Bukkit's teleport returns whether it worked and can fail, while this stub always just
     * replaces the location.
     */
    public void teleport(Location location) { this.location = location; }

    @Override
    public String toString() { return getName(); }
}
