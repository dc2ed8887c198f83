package dorsavik.lichdenskills;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Coordinates a player put down, which pay no skill XP when broken. Without this,
 * a stack of cobblestone is a mining career and a wheat field is a farming one.
 *
 * Stored as coordinate keys and saved to a file. Bounded: once the limit is
 * reached, the oldest entries are dropped first.
 */
final class BlockLedger {

    /**
     * Insertion order drives eviction; the add-then-trim in placed() and the copy in save() lock
     * on the set so they run as one step.
     */
    private final Set<String> placed = Collections.synchronizedSet(new LinkedHashSet<>());
    private final Map<UUID, Boolean> lastBreakPlaced = new ConcurrentHashMap<>();
    private final File file;
    private final Logger log;
    private int limit = 20000;
    private boolean enabled = true;

    BlockLedger(File file, Logger log) {
        this.file = file;
        this.log = log;
    }

    void configure(boolean enabled, int limit) {
        this.enabled = enabled;
        // A negative limit becomes 0, which stops any new placements being recorded.
        this.limit = Math.max(0, limit);
    }

    private static String key(Block block) {
        Location loc = block.getLocation();
        // For example "world:10,64,-3"; the same block always gives the same key.
        return loc.getWorld().getName() + ":" + loc.getBlockX() + "," + loc.getBlockY() + "," + loc.getBlockZ();
    }

    void placed(Block block) {
        if (!enabled || limit == 0) return;
        synchronized (placed) {
            placed.add(key(block));
            // LinkedHashSet is insertion-ordered, so the first key is the oldest.
            while (placed.size() > limit) {
                // Re-placing a block already present does not move it, so age counts from its
                // first placement.
                placed.remove(placed.iterator().next());
            }
        }
    }

    boolean wasPlaced(Block block) {
        return enabled && placed.contains(key(block));
    }

    void broken(Block block) {
        // Once broken, the spot is forgotten, and a block that appears there later pays XP unless
        // it is recorded again.
        if (enabled) placed.remove(key(block));
    }

    /**
     * Per player, whether their latest break was a recorded block; forget drops the entry.
     */
    void markBreak(UUID player, boolean placedBlock) { lastBreakPlaced.put(player, placedBlock); }
    boolean lastBreakWasPlaced(UUID player) { return Boolean.TRUE.equals(lastBreakPlaced.get(player)); }
    void forget(UUID player) { lastBreakPlaced.remove(player); }

    int size() { return placed.size(); }
    boolean enabled() { return enabled; }

    void load() {
        placed.clear();
        if (!file.isFile()) return;
        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        // No limit is applied here, so a file over the limit is only trimmed on the next placed()
        // call.
        placed.addAll(yaml.getStringList("placed"));
    }

    void save() {
        // While disabled, the file on disk keeps its previous contents.
        if (!enabled) return;
        YamlConfiguration yaml = new YamlConfiguration();
        yaml.options().setHeader(List.of(
                "Blocks a player put down. Breaking one of these pays no skill XP, which is what",
                "stops a stack of cobblestone being a mining career. Safe to delete: the only",
                "cost is that blocks already placed become worth breaking once."));
        // Copy under the lock, since iterating a synchronized set needs it.
        List<String> snapshot;
        synchronized (placed) {
            snapshot = new ArrayList<>(placed);
        }
        yaml.set("placed", snapshot);
        try {
            if (file.getParentFile() != null && !file.getParentFile().isDirectory()
                    && !file.getParentFile().mkdirs()) {
                return;
            }
            yaml.save(file);
        } catch (IOException e) {
            log.warning("Could not save the block ledger: " + e.getMessage());
        }
    }
}
