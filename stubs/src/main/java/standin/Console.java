// Stand-in server console: loads the plugin jar into the stand-in Paper API and plays the players' part.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.Statistic;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.AbstractArrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.ThrownPotion;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/**
 * java -jar standin-server.jar [--plugin NAME[:VERSION]]... PLUGIN.jar, then one line at a time
 * on standard input; each line is echoed as "> LINE" before what it causes.
 */
public final class Console {
    private final Server server;

    public Console(Server server) { this.server = server; }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        File jar = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--plugin") && i + 1 < args.length) {
                String[] plugin = args[++i].split(":", 2);
                server.addPlugin(plugin[0], plugin.length > 1 ? plugin[1] : "1.0");
            } else {
                jar = new File(args[i]);
            }
        }
        if (jar == null) {
            System.err.println("usage: java -jar standin-server.jar [--plugin NAME[:VERSION]]... PLUGIN.jar");
            System.exit(2);
        }
        server.loadPlugin(jar);
        Console console = new Console(server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && console.handle(line)) {
            System.out.flush();
        }
        server.stop();
    }

    /** Runs one line; false once the line is stop. A line that cannot be read says why. */
    public boolean handle(String line) {
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return true;
        server.print("> " + line);
        try {
            return run(line, line.strip().split("\\s+"));
        } catch (RuntimeException e) {
            server.print("cannot read that line: " + e.getMessage());
            return true;
        }
    }

    private boolean run(String line, String[] w) {
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line.substring(1));
            return true;
        }
        if (w.length > 1 && w[1].startsWith("/")) {
            server.dispatch(online(w[0]), line.substring(line.indexOf('/') + 1));
            return true;
        }
        switch (w[0]) {
            case "join" -> {
                Player player = server.player(w[1]);
                // Every join starts at 0, 64, 0 in the named world; the server puts a returning
                // player where they left.
                player.teleport(new Location(server.getWorld(w.length > 2 ? w[2] : "world"), 0, 64, 0));
                player.setOnline(true);
                fire(new PlayerJoinEvent(player));
            }
            case "quit" -> {
                Player player = online(w[1]);
                fire(new PlayerQuitEvent(player));
                player.closeInventory();
                player.setOnline(false);
            }
            case "op", "deop" -> server.player(w[1]).setOp(w[0].equals("op"));
            case "gamemode" -> server.player(w[1]).setGameMode(value(GameMode.class, w[2]));
            case "hold" -> online(w[1]).getInventory().setItemInMainHand(new ItemStack(value(Material.class, w[2])));
            case "tab" -> {
                CommandSender sender = w[1].equals("console") ? server.getConsoleSender() : online(w[1]);
                server.print("[completions] " + String.join(" ", server.tabComplete(sender, line.substring(line.indexOf('/') + 1))));
            }
            case "click" -> {
                Player player = online(w[1]);
                cancelled(fire(new InventoryClickEvent(player.getOpenInventory(), player, Integer.parseInt(w[2]))));
            }
            case "drag" -> {
                Player player = online(w[1]);
                cancelled(fire(new InventoryDragEvent(player.getOpenInventory())));
            }
            case "place" -> {
                Player player = online(w[1]);
                fire(new BlockPlaceEvent(block(w, 2, new BlockData()), player));
            }
            case "break" -> {
                Player player = online(w[1]);
                Block block = block(w, 2, w.length > 6 ? new Ageable(Integer.parseInt(w[6])) : new BlockData());
                if (!cancelled(fire(new BlockBreakEvent(block, player)))) {
                    Block air = new Block(block.getLocation(), Material.AIR, new BlockData());
                    // The drop is one item of the broken block's material; the server's drops
                    // follow loot tables and the tool, and may be none or several.
                    fire(new BlockDropItemEvent(air, block, player,
                            List.of(new Item(block.getLocation(), new ItemStack(block.getType())))));
                }
            }
            case "kill" -> {
                Player player = online(w[1]);
                LivingEntity creature = new LivingEntity(value(EntityType.class, w[2]), player.getLocation());
                boolean arrow = w.length > 3 && w[3].equals("arrow");
                creature.setLastDamageCause(new EntityDamageByEntityEvent(arrow ? new AbstractArrow(player) : player,
                        creature, arrow ? DamageCause.PROJECTILE : DamageCause.ENTITY_ATTACK, creature.getHealth(), false));
                creature.setKiller(player);
                // No damage event is fired before this death, and the health goes straight to 0;
                // on the server a death normally follows damage.
                creature.setHealth(0);
                fire(new EntityDeathEvent(creature));
            }
            case "hit" -> {
                Player player = online(w[1]);
                LivingEntity creature = new LivingEntity(value(EntityType.class, w[2]), player.getLocation());
                String how = w.length > 4 ? w[4] : "";
                Entity damager = switch (how) {
                    case "arrow" -> new AbstractArrow(player);
                    case "firework" -> new Firework(player);
                    default -> player;
                };
                // The creature's health is left as it was after the event; on the server the final
                // damage would lower it.
                damage(new EntityDamageByEntityEvent(damager, creature,
                        damager == player ? DamageCause.ENTITY_ATTACK : DamageCause.PROJECTILE,
                        Double.parseDouble(w[3]), how.equals("crit")));
            }
            case "hurt" -> {
                Player player = online(w[1]);
                DamageCause cause = value(DamageCause.class, w[2]);
                double amount = Double.parseDouble(w[3]);
                Entity attacker = w.length <= 4 ? null : w[4].equals("player") ? server.player(w[5])
                        : new LivingEntity(value(EntityType.class, w[4]), player.getLocation());
                EntityDamageEvent event = attacker == null ? new EntityDamageEvent(player, cause, amount)
                        : new EntityDamageByEntityEvent(attacker, player, cause, amount, false);
                if (damage(event)) player.setHealth(Math.max(0, player.getHealth() - event.getFinalDamage()));
            }
            case "heal" -> {
                Player player = online(w[1]);
                EntityRegainHealthEvent event = new EntityRegainHealthEvent(player, Double.parseDouble(w[3]),
                        value(EntityRegainHealthEvent.RegainReason.class, w[2]));
                if (!cancelled(fire(event))) {
                    server.print("heal " + number(Double.parseDouble(w[3])) + " -> " + number(event.getAmount()));
                    double max = player.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
                    player.setHealth(Math.min(max, player.getHealth() + event.getAmount()));
                }
            }
            case "exp" -> {
                PlayerExpChangeEvent event = fire(new PlayerExpChangeEvent(online(w[1]), Integer.parseInt(w[2])));
                // The amount is only printed, never added to the player; the server grants the
                // event's amount.
                server.print("exp " + w[2] + " -> " + event.getAmount());
            }
            case "fish" -> {
                Player player = online(w[1]);
                fire(new PlayerFishEvent(player, new Item(player.getLocation(), new ItemStack(value(Material.class, w[2]))),
                        PlayerFishEvent.State.CAUGHT_FISH));
            }
            case "statistic" -> online(w[1]).setStatistic(value(Statistic.class, w[2]), Integer.parseInt(w[3]));
            case "brew" -> {
                int bottles = w.length > 4 ? Integer.parseInt(w[4]) : 3;
                List<ItemStack> results = new ArrayList<>();
                // Brewed bottles are plain potions with no base type; the server derives each
                // result from the ingredient and the bottle before it.
                for (int slot = 0; slot < 3; slot++) results.add(new ItemStack(slot < bottles ? Material.POTION : Material.AIR));
                fire(new BrewEvent(block(new String[] {"BREWING_STAND", w[1], w[2], w[3]}, 0, new BlockData()), results));
            }
            case "takeout" -> {
                Player player = online(w[1]);
                // This inventory has no holder and is a plain Inventory; the server's brewing
                // stand inventory is a BrewerInventory held by the stand.
                Inventory stand = new Inventory(InventoryType.BREWING, null, 5, "Brewing Stand",
                        block(new String[] {"BREWING_STAND", w[2], w[3], w[4]}, 0, new BlockData()).getLocation());
                int slot = Integer.parseInt(w[5]);
                stand.setItem(slot, potion(Material.POTION, w[6]));
                click(player, new InventoryView(stand, player.getInventory()), slot);
            }
            case "consume" -> fire(new PlayerItemConsumeEvent(online(w[1]), w.length > 3
                    ? potion(value(Material.class, w[2]), w[3]) : new ItemStack(value(Material.class, w[2]))));
            case "splash" -> {
                boolean lingering = w.length > 3 && w[3].equals("lingering");
                ThrownPotion potion = new ThrownPotion(online(w[1]),
                        potion(lingering ? Material.LINGERING_POTION : Material.SPLASH_POTION, w[2]));
                fire(lingering ? new LingeringPotionSplashEvent(potion) : new PotionSplashEvent(potion));
            }
            case "enchant" -> fire(new EnchantItemEvent(online(w[1]), Integer.parseInt(w[2])));
            case "anvil" -> {
                Player player = online(w[1]);
                ItemStack left = new ItemStack(value(Material.class, w[2]));
                AnvilInventory anvil = new AnvilInventory(left, new ItemStack(value(Material.class, w[3])), Integer.parseInt(w[4]));
                // The result is a copy of the left input; the server combines both inputs and
                // applies any rename.
                anvil.setItem(2, left.clone());
                player.openInventory(anvil);
                fire(new PrepareAnvilEvent(anvil, List.of(player)));
                server.print("anvil cost " + w[4] + " -> " + anvil.getRepairCost());
                // Taking the result here costs no levels; the server charges the repair cost to a
                // player outside creative.
                click(player, player.getOpenInventory(), 2);
                player.closeInventory();
            }
            case "grindstone" -> {
                Player player = online(w[1]);
                GrindstoneInventory grindstone = new GrindstoneInventory(enchanted(w[2]), w.length > 3 ? enchanted(w[3]) : null);
                // The result is a bare stack of the upper item's material; the server builds it
                // from both inputs, keeping curses.
                grindstone.setItem(2, new ItemStack(grindstone.getUpperItem().getType()));
                click(player, new InventoryView(grindstone, player.getInventory()), 2);
            }
            case "modifier" -> online(w[1]).getAttribute(value(Attribute.class, w[2])).addTransientModifier(
                    new AttributeModifier(UUID.randomUUID(), w[3], Double.parseDouble(w[4]), AttributeModifier.Operation.ADD_NUMBER));
            case "attributes" -> {
                Player player = online(w[1]);
                AttributeInstance max = player.getAttribute(Attribute.GENERIC_MAX_HEALTH);
                StringBuilder text = new StringBuilder("max health " + number(max.getValue()) + " = " + number(max.getBaseValue()));
                for (AttributeModifier modifier : max.getModifiers()) {
                    text.append(" + ").append(number(modifier.getAmount())).append(" (").append(modifier.getName()).append(')');
                }
                server.print(text + "; health " + number(player.getHealth())
                        + "; luck " + number(player.getAttribute(Attribute.GENERIC_LUCK).getValue()));
            }
            case "papi" -> {
                Player player = online(w[1]);
                String text = line.substring(line.indexOf(w[1], 4) + w[1].length()).trim();
                server.print(server.getPluginManager().isPluginEnabled("PlaceholderAPI")
                        ? PlaceholderAPI.setPlaceholders(player, text) : "PlaceholderAPI is not installed");
            }
            case "tick" -> server.getScheduler().tick(Long.parseLong(w[1]));
            case "stop" -> {
                return false;
            }
            default -> server.print("unknown line; see the README for the console's lines");
        }
        return true;
    }

    private <T extends Event> T fire(T event) {
        server.getPluginManager().fire(event);
        return event;
    }

    /** Prints "cancelled" for a cancelled event, and says whether it was. */
    private boolean cancelled(Event event) {
        boolean cancelled = event instanceof Cancellable c && c.isCancelled();
        if (cancelled) server.print("cancelled");
        return cancelled;
    }

    /** Fires the damage and prints it, false when cancelled. */
    private boolean damage(EntityDamageEvent event) {
        if (cancelled(fire(event))) return false;
        server.print("damage " + number(event.getOriginalDamage(EntityDamageEvent.DamageModifier.BASE))
                + " -> " + number(event.getFinalDamage()));
        return true;
    }

    /** Takes the item out of the slot unless the click is cancelled. */
    private void click(Player player, InventoryView view, int slot) {
        // A click that goes through just empties the slot; on the server the item moves to the
        // cursor or, on a shift-click, into the player's inventory.
        if (!cancelled(fire(new InventoryClickEvent(view, player, slot)))) view.getTopInventory().setItem(slot, null);
    }

    private Player online(String name) {
        Player player = server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** MATERIAL x y z from words[from], in the world named "world". */
    private Block block(String[] words, int from, BlockData data) {
        Location location = new Location(server.getWorld("world"), Integer.parseInt(words[from + 1]),
                Integer.parseInt(words[from + 2]), Integer.parseInt(words[from + 3]));
        return new Block(location, value(Material.class, words[from]), data);
    }

    private static ItemStack potion(Material material, String type) {
        ItemStack item = new ItemStack(material);
        if (!(item.getItemMeta() instanceof PotionMeta meta)) throw new IllegalArgumentException(material + " is no potion");
        meta.setBasePotionType(value(PotionType.class, type));
        item.setItemMeta(meta);
        return item;
    }

    /** ITEM[:LEVELS]: the levels as one enchantment, stored when the item is a book. */
    private static ItemStack enchanted(String spec) {
        String[] parts = spec.split(":", 2);
        ItemStack item = new ItemStack(value(Material.class, parts[0]));
        if (parts.length < 2) return item;
        int levels = Integer.parseInt(parts[1]);
        if (item.getItemMeta() instanceof EnchantmentStorageMeta book) {
            book.addStoredEnchant("sharpness", levels);
            item.setItemMeta(book);
        } else {
            item.addUnsafeEnchantment("sharpness", levels);
        }
        return item;
    }

    private static <E extends Enum<E>> E value(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("no " + type.getSimpleName() + " called " + name);
        }
    }

    private static String number(double value) {
        return BigDecimal.valueOf(value).setScale(3, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
