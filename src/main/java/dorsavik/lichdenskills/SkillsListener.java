/*
 * Watches clicks and drags in any inventory whose holder is a MenuHolder and cancels them, so menu
 * items cannot be taken or moved. It then routes clicks in the menu itself, by raw slot and menu
 * kind, to the matching SkillsGui open method. It repeats SkillsGui's layout: the footer slots,
 * the grid-centring formula and the page count.
 */
package dorsavik.lichdenskills;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

/** Routes menu clicks. Every click and drag in a menu is cancelled. */
final class SkillsListener implements Listener {

    private final LichdenSkills plugin;

    SkillsListener(LichdenSkills plugin) { this.plugin = plugin; }

    /**
     * ignoreCancelled means clicks already cancelled by an earlier handler never reach this
     * method.
     */
    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        // The menu is a display. Lock it first, decide what a slot does second.
        event.setCancelled(true);
        // Clicks in the player's own inventory stay cancelled but do nothing more. For the top
        // inventory, the raw slot equals the menu slot, 0 to 53.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getInventory())) return;
        int slot = event.getRawSlot();

        // The footer is the same everywhere: profile head, inert info head, back.
        if (plugin.footerEnabled()) {
            if (slot == SkillsGui.SLOT_PROFILE) { plugin.openProfile(player); return; }
            if (slot == SkillsGui.SLOT_INFO) return;
            if (slot == SkillsGui.SLOT_BACK) {
                back(player, holder);
                return;
            }
        }

        // STATS has no buttons beyond the footer, so its clicks end here.
        switch (holder.kind) {
            case MAIN -> main(player, slot);
            case SKILL -> skill(player, holder, slot);
            case SOURCES -> sources(player, holder, slot);
            default -> {
            }
        }
    }

    /** BACK climbs one level; from the main menu it leaves to the hub. */
    private void back(Player player, MenuHolder holder) {
        // SKILL and STATS both return to the main menu. SOURCES returns to its skill, or to main
        // if that skill can no longer be found.
        switch (holder.kind) {
            case MAIN -> plugin.leaveToHub(player);
            case SOURCES -> {
                // One level up, to the skill the sources belong to.
                Skills.Skill skill = plugin.skills().get(holder.skill);
                if (skill == null) plugin.gui().openMain(player);
                else plugin.gui().openSkill(player, skill);
            }
            default -> plugin.gui().openMain(player);
        }
    }

    private void main(Player player, int slot) {
        if (slot == SkillsGui.SLOT_STATS) {
            plugin.gui().openStats(player);
            return;
        }
        // A skill's block. The grid is centered, so the hit is computed.
        if (slot < 9 || slot >= SkillsGui.FOOTER) return;
        // This inverts openMain's placement. Slot 22 is row 2, column 4; with five skills start is
        // 2, giving index 2. An empty row gives start 4 and fails the index check.
        int row = slot / 9;
        int column = slot % 9;
        List<Skills.Skill> line = plugin.skills().row(row);
        int start = (9 - line.size()) / 2;
        int index = column - start;
        if (index < 0 || index >= line.size()) return;
        plugin.gui().openSkill(player, line.get(index));
    }

    private void skill(Player player, MenuHolder holder, int slot) {
        Skills.Skill skill = plugin.skills().get(holder.skill);
        // A skill that can no longer be found makes the click do nothing.
        if (skill == null) return;
        if (slot == SkillsGui.SLOT_SOURCES) plugin.gui().openSources(player, skill, 0);
        else if (slot == SkillsGui.SLOT_EARNS) plugin.gui().openStats(player);
    }

    private void sources(Player player, MenuHolder holder, int slot) {
        Skills.Skill skill = plugin.skills().get(holder.skill);
        if (skill == null) return;
        // The page count is recomputed from the current list, so if the list has shrunk since the
        // menu opened, next is refused.
        int pages = Math.max(1, (plugin.sources().listed(skill.id).size() + SkillsGui.PER_PAGE - 1) / SkillsGui.PER_PAGE);
        if (slot == SkillsGui.SLOT_PREVIOUS && holder.page > 0) {
            plugin.gui().openSources(player, skill, holder.page - 1);
        } else if (slot == SkillsGui.SLOT_NEXT && holder.page < pages - 1) {
            plugin.gui().openSources(player, skill, holder.page + 1);
        }
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        // Cancelled whenever the top inventory is a menu, whichever slots the drag covers.
        if (event.getInventory().getHolder() instanceof MenuHolder) event.setCancelled(true);
    }
}
