// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.potion;

public enum PotionType {
    WATER, MUNDANE, THICK, AWKWARD,
    SWIFTNESS, LONG_SWIFTNESS, HEALING, STRONG_HEALING, POISON, LONG_POISON
}
