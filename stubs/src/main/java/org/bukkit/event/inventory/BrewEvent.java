// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

/**
 * Unlike Bukkit's, this event cannot be cancelled.
 */
public class BrewEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final Block block;
    private final List<ItemStack> results;

    public BrewEvent(Block block, List<ItemStack> results) {
        this.block = block;
        this.results = results;
    }

    public Block getBlock() { return block; }

    /** What the three bottle slots hold after the brew; air where a slot was empty. */
    public List<ItemStack> getResults() { return results; }
}
