// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory.meta;

import org.bukkit.potion.PotionType;

public class PotionMeta extends ItemMeta {
    private PotionType base;

    public boolean hasBasePotionType() { return base != null; }

    public PotionType getBasePotionType() { return base; }

    public void setBasePotionType(PotionType type) { base = type; }
}
