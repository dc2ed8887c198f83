// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

/**
 * Only five of Bukkit's entity types exist here.
 */
public enum EntityType { PLAYER, ZOMBIE, SKELETON, SPIDER, CREEPER }
