// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.inventory;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class BrewEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final Block block;

    public BrewEvent(Block block) { this.block = block; }

    public Block getBlock() { return block; }
}
