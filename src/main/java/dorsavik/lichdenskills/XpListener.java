/*
 * Converts Bukkit gameplay events into skill XP by looking up config rules through
 * plugin.sources() and paying them with plugin.award. Block breaks consult the plugin's placement
 * ledger, fed by onPlace, so player-placed blocks do not pay unless a rule opts out. Brewing XP
 * uses the shared brewed token map: onBrew fills it per stand and take-out clicks drain it one
 * bottle at a time. Every handler runs at MONITOR and skips cancelled events, and most gate
 * payouts on plugin.allowed. Statistic XP comes from a static method that compares live statistic
 * values with per-rule watermarks stored in the player's SkillData.
 */
package dorsavik.lichdenskills;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Statistic;
import org.bukkit.block.Block;
import org.bukkit.block.data.Ageable;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.enchantment.EnchantItemEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.LingeringPotionSplashEvent;
import org.bukkit.event.entity.PotionSplashEvent;
import org.bukkit.event.inventory.BrewEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerFishEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.GrindstoneInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.EnchantmentStorageMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionType;

/** Turns gameplay events into XP, reading every amount from config-driven rules. */
final class XpListener implements Listener {
    /**
     * Source of the ledger, rule lookups, user data, the permission check and the award call used
     * by every handler.
     */
    private final LichdenSkills plugin;

    /**
     * Remaining XP-paying take-outs per brewing stand, keyed by the stand's block; the oldest
     * entries are dropped beyond a cap. Potions not brewed while this listener was running never
     * earn XP.
     */
    private final Map<String, Integer> brewed = Collections.synchronizedMap(new LinkedHashMap<>());

    XpListener(LichdenSkills plugin) {
        this.plugin = plugin;
    }

    /**
     * Every uncancelled placement is recorded, with no permission check, so a later break of the
     * same block is known to be player-placed.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        plugin.ledger().placed(event.getBlockPlaced());
    }

    /** Breaks pay the block's configured XP unless the block was player-placed; aged blocks only when grown enough. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Block block = event.getBlock();
        Player player = event.getPlayer();
        Sources.BlockSource rule = plugin.sources().block(block.getType());
        // A player-placed block is tainted unless its rule sets ignorePlaced. With no rule it is
        // tainted anyway, which changes nothing because a missing rule pays nothing.
        boolean tainted = plugin.ledger().wasPlaced(block)
                && (rule == null || !rule.ignorePlaced());
        // The break is recorded with its taint flag before the permission and rule checks, so it
        // is logged even when no XP follows.
        plugin.ledger().markBreak(player.getUniqueId(), tainted);
        // The ledger is updated on every break ahead of the early returns below.
        plugin.ledger().broken(block);
        if (tainted || rule == null || !plugin.allowed(player)) {
            return;
        }
        // A negative rule age means no growth requirement. Otherwise the block must be Ageable
        // with at least that age: a rule age of 7 on wheat at age 5 returns without XP, and a
        // non-Ageable block under an age rule never pays.
        if (rule.age() >= 0 && (!(block.getBlockData() instanceof Ageable crop)
                || crop.getAge() < rule.age())) {
            return;
        }
        plugin.award(player, rule.skill(), rule.xp());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDeath(EntityDeathEvent event) {
        LivingEntity entity = event.getEntity();
        Player player = entity.getKiller();
        if (player == null || !plugin.allowed(player)) {
            return;
        }
        // Only the last damage cause is checked: if its damager was a Projectile, the kill is
        // looked up as a ranged kill, which can pick a different creature rule.
        boolean projectile = entity.getLastDamageCause() instanceof EntityDamageByEntityEvent damage
                && damage.getDamager() instanceof Projectile;
        Sources.EntitySource rule = plugin.sources().creature(entity.getType(), projectile);
        if (rule != null) {
            plugin.award(player, rule.skill(), rule.xp());
        }
    }

    /** Taken-damage triggers; rules may require the player to survive the hit. */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDamaged(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player) || !plugin.allowed(player)) {
            return;
        }
        String cause = event.getCause().name();
        boolean byPlayer = false;
        boolean byMob = false;
        if (event instanceof EntityDamageByEntityEvent byEntity) {
            // Projectile hits are credited to their shooter, so a skeleton's arrow counts as a mob
            // hit and a player's arrow as a player hit. A shooter that is not a living entity sets
            // neither flag.
            Object attacker = byEntity.getDamager() instanceof Projectile projectile
                    ? projectile.getShooter() : byEntity.getDamager();
            byPlayer = attacker instanceof Player;
            byMob = attacker instanceof LivingEntity && !byPlayer;
        }
        // Base damage is read before armour and other modifiers, so a perDamage rule with xp 0.5
        // and a base hit of 8 pays 4 XP.
        double base = event.getOriginalDamage(EntityDamageEvent.DamageModifier.BASE);
        // Survival is estimated from current health minus final damage; ending at exactly 0.0
        // counts as not surviving.
        boolean survived = player.getHealth() - event.getFinalDamage() > 0.0;
        // Unlike the item triggers, every rule that passes all filters pays, so one hit can award
        // several skills.
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.DAMAGE_TAKEN)) {
            if (rule.mustSurvive && !survived) {
                continue;
            }
            if (!rule.cause.isEmpty() && !rule.cause.equalsIgnoreCase(cause)) {
                continue;
            }
            if (!rule.excludeCause.isEmpty() && rule.excludeCause.equalsIgnoreCase(cause)) {
                continue;
            }
            // Only "player" and "mob" filter by attacker; any other from value lets the hit
            // through.
            if (rule.from.equalsIgnoreCase("player") && !byPlayer) {
                continue;
            }
            if (rule.from.equalsIgnoreCase("mob") && !byMob) {
                continue;
            }
            plugin.award(player, rule.skill, rule.perDamage ? rule.xp * base : rule.xp);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onFish(PlayerFishEvent event) {
        // Only an actual catch that produced an Item entity is considered.
        if (event.getState() != PlayerFishEvent.State.CAUGHT_FISH
                || !(event.getCaught() instanceof Item caught)) {
            return;
        }
        Player player = event.getPlayer();
        if (!plugin.allowed(player)) {
            return;
        }
        Material fish = caught.getItemStack().getType();
        Sources.Rule pooled = null;
        // An exact item match pays at once and ends the search. Pool rules are only remembered,
        // the last matching one in rule order winning, and pay only when no item rule matched.
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.FISHING)) {
            if (rule.item == fish) {
                plugin.award(player, rule.skill, rule.xp);
                return;
            }
            if (!rule.pool.isEmpty()) {
                boolean treasure = plugin.sources().isTreasure(fish);
                // A pool named "treasure" matches treasure catches and any other non-empty pool
                // name matches non-treasure ones; for a cod with pool "fish", false == false
                // holds, so it matches.
                if (rule.pool.equalsIgnoreCase("treasure") == treasure) {
                    pooled = rule;
                }
            }
        }
        if (pooled != null) {
            plugin.award(player, pooled.skill, pooled.xp);
        }
    }

    /**
     * Delta-driven XP for {@link Sources.Trigger#STATISTIC} rules. A watermark is recorded before
     * awarding, so a throwing award never replays the same delta.
     *
     * @param live false to only seed the watermark without paying out
     */
    static void statistics(LichdenSkills plugin, Player player, boolean live) {
        SkillData data = plugin.users().get(player.getUniqueId());
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.STATISTIC)) {
            Statistic statistic;
            long value;
            try {
                // The rule's statistic name is upper-cased to match the Statistic enum constant.
                statistic = Statistic.valueOf(rule.statistic.toUpperCase(Locale.ROOT));
                value = player.getStatistic(statistic);
            } catch (IllegalArgumentException e) {
                continue; // unknown statistic id, or one read per block, item or creature, skipped
            }
            // Each rule keeps its own watermark, so two rules on one statistic both pay.
            String mark = rule.skill + "/" + rule.name;
            // A negative stored value is treated as no watermark yet, so the first read only seeds
            // it.
            long seen = data.statistic(mark);
            data.setStatistic(mark, value);
            if (seen < 0 || !live) {
                continue;
            }
            // If the statistic went down, the watermark has already moved to the lower value, and
            // counting restarts from there.
            long delta = value - seen;
            if (delta <= 0) {
                continue;
            }
            // XP scales by delta over per: with xp 2, per 100 and minimum 50, a delta of 150 pays
            // 3 XP. A delta of 30 pays nothing and restores the old watermark, so a later rise of
            // 25 makes a delta of 55 that pays.
            if (delta >= rule.minimum) {
                plugin.award(player, rule.skill, rule.xp * ((double) delta / rule.per));
            } else {
                // Below the minimum: keep the old watermark so the delta accumulates.
                data.setStatistic(mark, seen);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBrew(BrewEvent event) {
        // Stands are told apart by world name and block coordinates.
        String key = key(event.getBlock().getLocation());
        synchronized (brewed) {
            // One token per bottle brewed.
            int bottles = 0;
            // Each non-air result slot counts as one bottle; put replaces any tokens still left
            // from the stand's previous brew.
            for (ItemStack result : event.getResults()) {
                if (result != null && result.getType() != Material.AIR) bottles++;
            }
            brewed.put(key, bottles);
            // The map keeps insertion order, so the first key is the oldest added; re-putting an
            // existing key keeps its original position.
            while (brewed.size() > 256) {
                brewed.remove(brewed.keySet().iterator().next());
            }
        }
    }

    /**
     * Produces keys such as "world:10,64,-3", matching between the BrewEvent block location and
     * the inventory location.
     */
    private static String key(Location location) {
        return location.getWorld().getName() + ":" + location.getBlockX() + ","
                + location.getBlockY() + ',' + location.getBlockZ();
    }

    /**
     * Consumes one token and returns true if the stand has any left. An inventory without a
     * location never pays, and the entry is removed at its last token so the map shrinks.
     */
    private boolean claimBrew(Inventory brewing) {
        if (brewing.getLocation() == null) {
            return false;
        }
        String key = key(brewing.getLocation());
        synchronized (brewed) {
            Integer left = brewed.get(key);
            if (left == null || left <= 0) {
                return false;
            }
            if (left == 1) {
                brewed.remove(key);
            } else {
                brewed.put(key, left - 1);
            }
            return true;
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onTakeOut(InventoryClickEvent event) {
        if (event.getClickedInventory() == null
                || !(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        ItemStack result = event.getCurrentItem();
        if (result == null || result.getType() == Material.AIR || !plugin.allowed(player)) {
            return;
        }
        InventoryType type = event.getClickedInventory().getType();
        // Slots 0 to 2 are the bottle slots. Any click on a non-air item there takes a token
        // before award checks that the item is a potion.
        if (type == InventoryType.BREWING && event.getSlot() < 3) {
            if (claimBrew(event.getClickedInventory())) {
                award(player, Sources.Trigger.BREW, result, 1.0);
            }
        } else if (type == InventoryType.ANVIL && event.getSlot() == 2) {
            anvil(player, event);
        } else if (type == InventoryType.GRINDSTONE && event.getSlot() == 2) {
            grindstone(player, event);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onConsume(PlayerItemConsumeEvent event) {
        if (plugin.allowed(event.getPlayer())) {
            // Consumption pays once per event, with multiplier 1.0.
            award(event.getPlayer(), Sources.Trigger.CONSUME, event.getItem(), 1.0);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onSplash(PotionSplashEvent event) {
        thrown(event.getEntity().getShooter(), event.getEntity().getItem());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onLinger(LingeringPotionSplashEvent event) {
        thrown(event.getEntity().getShooter(), event.getEntity().getItem());
    }

    /**
     * Shooters that are not players, such as dispensers, award nothing.
     */
    private void thrown(Object shooter, ItemStack item) {
        if (!(shooter instanceof Player player) || item == null || !plugin.allowed(player)) {
            return;
        }
        award(player, Sources.Trigger.SPLASH, item, 1.0);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEnchant(EnchantItemEvent event) {
        Player player = event.getEnchanter();
        if (!plugin.allowed(player)) {
            return;
        }
        // Every enchant rule pays; a per-level rule with xp 5 on a 30-level enchant pays 150.
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.ENCHANT)) {
            plugin.award(player, rule.skill,
                    rule.perLevel ? rule.xp * event.getExpLevelCost() : rule.xp);
        }
    }

    /**
     * Awards the first anvil rule matching the two input items (or the left item's category),
     * scaled by the repair cost for per-level rules.
     */
    private void anvil(Player player, InventoryClickEvent event) {
        if (!(event.getClickedInventory() instanceof AnvilInventory anvil)) {
            return;
        }
        ItemStack left = anvil.getFirstItem();
        ItemStack right = anvil.getSecondItem();
        if (left == null || right == null) {
            return;
        }
        // The cost from plugin.anvilCost is floored at 1, so a per-level rule pays at least its
        // base xp.
        int cost = Math.max(1, plugin.anvilCost(player.getUniqueId(), anvil.getRepairCost()));
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.ANVIL)) {
            // A null left or right material and an empty category mean no constraint, and only the
            // first rule passing all three checks pays.
            if (rule.right != null && right.getType() != rule.right) {
                continue;
            }
            if (rule.left != null && left.getType() != rule.left) {
                continue;
            }
            if (!rule.leftCategory.isEmpty()
                    && !rule.leftCategory.equalsIgnoreCase(category(left.getType()))) {
                continue;
            }
            plugin.award(player, rule.skill, rule.perLevel ? rule.xp * cost : rule.xp);
            return;
        }
    }

    private void grindstone(Player player, InventoryClickEvent event) {
        if (!(event.getClickedInventory() instanceof GrindstoneInventory grind)) {
            return;
        }
        // Levels are summed over both inputs, including enchantments stored in books, so Sharpness
        // V plus Unbreaking III gives 8. An unenchanted pair pays nothing.
        int levels = enchantLevels(grind.getUpperItem()) + enchantLevels(grind.getLowerItem());
        if (levels <= 0) {
            return;
        }
        for (Sources.Rule rule : plugin.sources().rules(Sources.Trigger.GRINDSTONE)) {
            // Every grindstone rule pays, not just the first.
            plugin.award(player, rule.skill, rule.perLevel ? rule.xp * levels : rule.xp);
        }
    }

    private static int enchantLevels(ItemStack item) {
        if (item == null || item.getType() == Material.AIR) {
            return 0;
        }
        int levels = 0;
        // Both applied and book-stored enchantments count toward the total.
        for (int level : item.getEnchantments().values()) {
            levels += level;
        }
        if (item.getItemMeta() instanceof EnchantmentStorageMeta book) {
            for (int level : book.getStoredEnchants().values()) {
                levels += level;
            }
        }
        return levels;
    }

    /** Awards the first matching rule for item-or-tier triggers. */
    private void award(Player player, Sources.Trigger trigger, ItemStack item, double multiplier) {
        String tier = potionTier(item);
        // A brew pays only if the item resolves to a non-empty tier, which excludes water,
        // mundane, thick and non-potion items.
        if (trigger == Sources.Trigger.BREW && tier.isEmpty()) {
            return; // only potions are brews
        }
        for (Sources.Rule rule : plugin.sources().rules(trigger)) {
            if (rule.item != null && item.getType() != rule.item) {
                continue;
            }
            if (!rule.tier.isEmpty() && !rule.tier.equalsIgnoreCase(tier)) {
                continue;
            }
            // A rule with neither an item nor a tier is never matched here; when both are set,
            // both must match.
            if (rule.item == null && rule.tier.isEmpty()) {
                continue;
            }
            plugin.award(player, rule.skill, rule.xp * multiplier);
            return;
        }
    }

    /** "awkward", "regular", "extended", "upgraded", or "" for water, mundane, thick and non-potions. */
    private static String potionTier(ItemStack item) {
        // The base type is read only when the meta reports one.
        if (item == null || !(item.getItemMeta() instanceof PotionMeta meta)
                || !meta.hasBasePotionType()) {
            return "";
        }
        PotionType base = meta.getBasePotionType();
        if (base == null) {
            return "";
        }
        // Decided by enum name: LONG_SWIFTNESS gives "extended", STRONG_HEALING gives "upgraded",
        // plain SWIFTNESS gives "regular".
        String name = base.name();
        if (name.equals("WATER") || name.equals("MUNDANE") || name.equals("THICK")) {
            return "";
        }
        if (name.equals("AWKWARD")) {
            return "awkward";
        }
        if (name.startsWith("LONG_")) {
            return "extended";
        }
        if (name.startsWith("STRONG_")) {
            return "upgraded";
        }
        return "regular";
    }

    /** Item family for anvil rules, by material name so new variants are covered. */
    static String category(Material item) {
        // Names are matched in order weapon, armour, tool; "_PICKAXE" never matches "_AXE" because
        // the underscore must come right before AXE. Anything unmatched returns "", which only
        // rules without a category accept.
        String name = item.name();
        if (name.endsWith("_SWORD") || name.equals("BOW") || name.equals("CROSSBOW")
                || name.equals("TRIDENT")) {
            return "weapon";
        }
        if (name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS")
                || name.endsWith("_BOOTS") || name.equals("SHIELD") || name.equals("ELYTRA")
                || name.equals("TURTLE_HELMET")) {
            return "armor";
        }
        if (name.endsWith("_PICKAXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE")
                || name.endsWith("_AXE") || name.equals("SHEARS") || name.equals("FISHING_ROD")
                || name.equals("FLINT_AND_STEEL")) {
            return "tool";
        }
        return "";
    }
}
