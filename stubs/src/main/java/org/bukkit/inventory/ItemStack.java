// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private ItemMeta meta;
    /**
     * Kept apart from the meta, unlike Paper, where enchantments live in the ItemMeta and
     * setItemMeta replaces them too.
     */
    private Map<String, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Material type) {
        this.type = type;
        this.meta = switch (type) {
            case AIR -> null;
            case PLAYER_HEAD -> new SkullMeta();
            case POTION, SPLASH_POTION, LINGERING_POTION -> new PotionMeta();
            case ENCHANTED_BOOK -> new EnchantmentStorageMeta();
            default -> new ItemMeta();
        };
    }

    public Material getType() { return type; }

    /** A copy of the meta, of the kind the material needs; null for air. */
    public ItemMeta getItemMeta() { return meta == null ? null : meta.clone(); }

    public void setItemMeta(ItemMeta meta) { this.meta = meta == null ? null : meta.clone(); }

    /** Enchantment levels by enchantment name. */
    public Map<String, Integer> getEnchantments() { return Map.copyOf(enchantments); }

    public void addUnsafeEnchantment(String enchantment, int level) { enchantments.put(enchantment, level); }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = getItemMeta();
            copy.enchantments = new LinkedHashMap<>(enchantments);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
