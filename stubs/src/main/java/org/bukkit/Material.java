// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit;

import java.util.Locale;

/** The materials this plugin and its shipped files name; crop blocks are no items. */
public enum Material {
    AIR, STONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE,
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, WHEAT, CARROTS(false), POTATOES(false), BEETROOTS(false), MELON, PUMPKIN,
    CARROT, POTATO, BEETROOT, COCOA_BEANS, GLOW_BERRIES, SWEET_BERRIES, KELP, PITCHER_POD, TORCHFLOWER_SEEDS,
    BAMBOO, SEAGRASS, BLACK_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE, PLAYER_HEAD, BARRIER, OAK_SIGN,
    NETHER_STAR, BOOK, ENCHANTED_BOOK, PAPER, RED_DYE, EMERALD, GOLDEN_APPLE, EXPERIENCE_BOTTLE, ARROW, FEATHER,
    IRON_SWORD, DIAMOND_SWORD, IRON_PICKAXE, IRON_SHOVEL, BOW, FISHING_ROD, IRON_CHESTPLATE, SHIELD,
    COD, SALMON, NAME_TAG, SADDLE, NAUTILUS_SHELL, STICK,
    POTION, SPLASH_POTION, LINGERING_POTION, BREWING_STAND, ENCHANTING_TABLE, ANVIL,
    ZOMBIE_SPAWN_EGG, SKELETON_SPAWN_EGG, SPIDER_SPAWN_EGG, CREEPER_SPAWN_EGG;

    private final boolean item;

    Material() { this(true); }

    Material(boolean item) { this.item = item; }

    public boolean isItem() { return item; }

    /** Any case, an optional "minecraft:" prefix; blank or unknown names give null. */
    public static Material matchMaterial(String name) {
        // A null name gives null here, whereas Bukkit's matchMaterial rejects null with an
        // exception.
        if (name == null || name.isBlank()) return null;
        // Only single spaces become underscores; Bukkit's version turns any run of whitespace into
        // an underscore and drops other non-word characters.
        String key = name.trim().toUpperCase(Locale.ROOT).replace(' ', '_');
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        try {
            return valueOf(key);
        } catch (IllegalArgumentException unknown) {
            return null;
        }
    }
}
