// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20), GENERIC_LUCK(0);

    private final double base;

    Attribute(double base) { this.base = base; }

    /** The value a fresh player starts from. */
    public double base() { return base; }
}
