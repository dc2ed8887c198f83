// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.block;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** The drops of a broken block; the state is the block as it was before the break. */
public class BlockDropItemEvent extends Event {
    private static final HandlerList HANDLERS = new HandlerList();

    @Override
    public HandlerList getHandlers() { return HANDLERS; }

    private final Block block;
    private final Block state;
    private final Player player;
    private final List<Item> items;

    public BlockDropItemEvent(Block block, Block state, Player player, List<Item> items) {
        this.block = block;
        this.state = state;
        this.player = player;
        this.items = items;
    }

    public Block getBlock() { return block; }

    /**
     * Bukkit gives a BlockState here, while this stub gives a Block.
     */
    public Block getBlockState() { return state; }

    public Player getPlayer() { return player; }

    public List<Item> getItems() { return items; }
}
