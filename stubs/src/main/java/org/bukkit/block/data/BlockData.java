// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.block.data;

/** A block's state beyond its material; a plain block has none. */
public class BlockData {
}
