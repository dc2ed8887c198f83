// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.event;

/** Each event class's marker; the stand-in's PluginManager keeps the registered handlers itself. */
public class HandlerList {
}
