// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event;

/** In the order handlers run. */
public enum EventPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
