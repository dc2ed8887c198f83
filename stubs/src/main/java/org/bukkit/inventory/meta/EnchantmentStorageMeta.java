// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;

public class EnchantmentStorageMeta extends ItemMeta {
    private Map<String, Integer> stored = new LinkedHashMap<>();

    /** Stored enchantment levels by enchantment name. */
    public Map<String, Integer> getStoredEnchants() { return Map.copyOf(stored); }

    /**
     * Keeps any level; Paper does so only when told to ignore level limits.
     */
    public void addStoredEnchant(String enchantment, int level) { stored.put(enchantment, level); }

    @Override
    public EnchantmentStorageMeta clone() {
        EnchantmentStorageMeta copy = (EnchantmentStorageMeta) super.clone();
        copy.stored = new LinkedHashMap<>(stored);
        return copy;
    }
}
