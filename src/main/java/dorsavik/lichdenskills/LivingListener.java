package dorsavik.lichdenskills;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerExpChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.ItemStack;

/**
 * Join and quit handling, plus the Regeneration, Wisdom and Luck stat effects.
 */
final class LivingListener implements Listener {

    private final LichdenSkills plugin;

    LivingListener(LichdenSkills plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        plugin.join(event.getPlayer());
    }

    /**
     * Drop the player's cached state.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onQuit(PlayerQuitEvent event) {
        plugin.attributes().clear(event.getPlayer());
        plugin.ledger().forget(event.getPlayer().getUniqueId());
        plugin.forgetAnvilCost(event.getPlayer().getUniqueId());
        plugin.users().unload(event.getPlayer().getUniqueId());
    }

    /**
     * Regeneration multiplies healing from a full hunger bar and from the regeneration
     * effect. Other healing reasons are left alone.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onRegain(EntityRegainHealthEvent event) {
        // Only players have skill stats; healing of other entities passes through unchanged.
        if (!(event.getEntity() instanceof Player player)) return;
        if (!plugin.stats().enabled("regeneration")) return;

        // Only these two regain reasons are boosted. Every other reason returns here before any
        // stat lookup.
        switch (event.getRegainReason()) {
            case SATIATED, MAGIC_REGEN -> { }
            default -> {
                return;
            }
        }
        if (!plugin.allowed(player)) return;

        double bonus = plugin.stats().regeneration(plugin.stats().points(plugin.skills(),
                plugin.users().get(player.getUniqueId()), "regeneration"));

        if (bonus > 0) {
            // The bonus scales the heal, so a bonus of 0.25 turns a 2.0 heal into 2.5.
            event.setAmount(event.getAmount() * (1.0 + bonus));
        }
    }

    /**
     * Wisdom multiplies experience gained by the player.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onExp(PlayerExpChangeEvent event) {
        Player player = event.getPlayer();
        // Only gains are amplified.
        if (event.getAmount() <= 0) return;
        if (!plugin.stats().enabled("wisdom")) return;
        if (!plugin.allowed(player)) return;

        double bonus = plugin.stats().experience(plugin.stats().points(plugin.skills(),
                plugin.users().get(player.getUniqueId()), "wisdom"));
        if (bonus <= 0) return;

        // The result is rounded, so small gains can stay unchanged. With a bonus of 0.4, 1 xp
        // becomes 1.4, which rounds back to 1, while 3 xp becomes 4.2, which rounds to 4.
        event.setAmount((int) Math.round(event.getAmount() * (1.0 + bonus)));
    }

    /**
     * Wisdom lowers the anvil's repair cost, never below 1.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onAnvil(PrepareAnvilEvent event) {
        if (event.getResult() == null) return;

        // Only the first viewer's stats decide the discount.
        if (event.getViewers().isEmpty() || !(event.getViewers().get(0) instanceof Player player)) return;

        AnvilInventory inventory = event.getInventory();
        int cost = inventory.getRepairCost();

        // Remember the cost before any discount is applied.
        if (cost > 0) plugin.rememberAnvilCost(player.getUniqueId(), cost);

        if (!plugin.stats().enabled("wisdom")) return;
        if (!plugin.allowed(player)) return;

        double discount = plugin.stats().anvilDiscount(plugin.stats().points(plugin.skills(),
                plugin.users().get(player.getUniqueId()), "wisdom"));
        if (discount <= 0) return;
        // This check comes after the cost is remembered, so a zero cost is never discounted but
        // any positive cost is still recorded.
        if (cost <= 0) return;

        // A cost of 10 with a 0.3 discount becomes 7. A cost of 1 with a 0.9 discount rounds to 0,
        // which is raised to 1.
        int cheaper = Math.max(1, (int) Math.round(cost * (1.0 - discount)));
        inventory.setRepairCost(cheaper);

        // Set it again a tick later, in case the anvil recomputes its own cost afterwards.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            // The player may have closed the anvil during that tick, so the cost is set again only
            // while an anvil is still open.
            if (!(player.getOpenInventory().getTopInventory() instanceof AnvilInventory open)) return;
            open.setRepairCost(cheaper);
        });
    }

    /**
     * Luck: a chance to drop a second copy of a broken block's drops. Blocks the player
     * placed themselves, and blocks that are no skill source, never qualify.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onDrops(BlockDropItemEvent event) {
        Player player = event.getPlayer();
        if (!plugin.stats().enabled("luck")) return;
        if (event.getItems().isEmpty()) return;
        if (!plugin.allowed(player)) return;
        if (plugin.ledger().lastBreakWasPlaced(player.getUniqueId())) return;

        // A null lookup means the broken block is no skill source.
        if (plugin.sources().block(event.getBlockState().getType()) == null) return;

        double chance = plugin.stats().doubleDrop(plugin.stats().points(plugin.skills(),
                plugin.users().get(player.getUniqueId()), "luck"));
        if (chance <= 0) return;
        // nextDouble() is in [0, 1), so a chance of 0.15 succeeds 15% of the time and a chance of
        // 1 or more always succeeds.
        if (ThreadLocalRandom.current().nextDouble() >= chance) return;

        List<ItemStack> copies = new ArrayList<>();
        for (Item item : event.getItems()) {
            // Each copy is a clone, so the extra drop is a separate stack from the one the event's
            // item holds.
            copies.add(item.getItemStack().clone());
        }

        for (ItemStack copy : copies) {
            event.getBlock().getWorld().dropItemNaturally(event.getBlock().getLocation(), copy);
        }
    }
}
