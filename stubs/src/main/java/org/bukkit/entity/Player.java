// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.Statistic;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/** A player keeps the UUID derived from the name, so records reload across restarts. */
public class Player extends LivingEntity {
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Statistic, Integer> statistics = new EnumMap<>(Statistic.class);
    private GameMode gameMode = GameMode.SURVIVAL;
    private Inventory open;
    /**
     * This starts false, unlike a joined Bukkit player, and stays false until setOnline is called.
     */
    private boolean online;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, name,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
    }

    public boolean isOnline() { return online; }

    public void setOnline(boolean online) { this.online = online; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode mode) { gameMode = mode; }

    public PlayerInventory getInventory() { return inventory; }

    public int getStatistic(Statistic statistic) { return statistics.getOrDefault(statistic, 0); }

    public void setStatistic(Statistic statistic, int value) { statistics.put(statistic, value); }

    /** What the player looks at: an opened inventory over their own, or their own alone. */
    public InventoryView getOpenInventory() { return new InventoryView(open == null ? inventory : open, inventory); }

    /** Prints the title, then each slot whose item has a name: slot, material, name and lore. */
    public InventoryView openInventory(Inventory inventory) {
        // Bukkit fires an InventoryOpenEvent that can stop the opening, while here the inventory
        // always opens and its named slots are printed.
        open = inventory;
        print("[" + getName() + " opens] " + inventory.title());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            ItemMeta meta = item == null ? null : item.getItemMeta();
            if (meta == null || plain(meta.displayName()).isBlank()) continue;
            StringBuilder line = new StringBuilder("  " + slot + " " + item.getType() + " " + plain(meta.displayName()));
            if (meta.lore() != null) for (Component lore : meta.lore()) line.append(" | ").append(plain(lore));
            print(line.toString());
        }
        return getOpenInventory();
    }

    /**
     * No InventoryCloseEvent fires here, unlike Bukkit.
     */
    public void closeInventory() {
        if (open != null) print("[" + getName() + " closes]");
        open = null;
    }

    public boolean performCommand(String line) {
        print("[" + getName() + " runs] /" + line);
        return Bukkit.getServer().dispatch(this, line);
    }

    /**
     * Action bars and sounds are only printed to the server output, and no client receives them.
     */
    public void sendActionBar(Component message) { print("[action bar " + getName() + "] " + plain(message)); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        print("[sound " + getName() + "] " + sound + " " + volume + " " + pitch);
    }

    private static void print(String line) { Bukkit.getServer().print(line); }

    /** A component as the text a player reads. */
    public static String plain(Component component) {
        return component == null ? "" : ChatColor.stripColor(LegacyComponentSerializer.legacySection().serialize(component));
    }
}
