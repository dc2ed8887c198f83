// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit;

/**
 * Only JUMP exists here, whereas Bukkit's Statistic has many more constants.
 */
public enum Statistic { JUMP }
