// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event.inventory;

/**
 * Only five of Bukkit's inventory types exist here.
 */
public enum InventoryType { CHEST, PLAYER, BREWING, ANVIL, GRINDSTONE }
