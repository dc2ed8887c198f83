// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.command;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

/** The console, or a player: a name, operator or not. */
public class CommandSender {
    private final String name;
    private boolean op;

    public CommandSender(String name, boolean op) {
        this.name = name;
        this.op = op;
    }

    public String getName() { return name; }

    public void setOp(boolean op) { this.op = op; }

    /** Operators hold every permission; others the nodes that plugin.yml gives by default. */
    public boolean hasPermission(String node) {
        // Operators pass even nodes whose default is false here, which Bukkit withholds from
        // operators without an explicit grant.
        return op || Bukkit.getServer().grantedByDefault(node);
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[to " + name + "] " + ChatColor.stripColor(message));
    }
}
