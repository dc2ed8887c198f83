/*
 * Bukkit plugin core that keeps per-player skill levels and XP and turns them into attribute
 * modifiers, level-up feedback, menus, placeholder values and admin commands. onEnable builds the
 * stores, and reloadEverything reads the config, messages, skills and XP sources into them.
 * Listeners, timers and commands then call award, allowed and the accessors. award climbs levels
 * through Levels.toNext and hands each level change to levelUp, which reapplies attributes and
 * fires SkillLevelUpEvent. Attributes are stripped and reapplied on join, reapplied after every
 * admin change or reload, and cleared on disable, so modifiers never outlive the plugin.
 */
package dorsavik.lichdenskills;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Entry point. Loads the skills, the XP tables and the player records, applies what the skills
 * grant as attribute modifiers, and serves <code>/skills</code>, <code>/stats</code> and
 * <code>/lichdenskills</code>.
 * */
public final class LichdenSkills extends JavaPlugin implements TabCompleter, Placeholders.Source {

    /**
     * Built with the plugin and refilled in place by reloadEverything, so listeners and menus
     * holding these references see new config without being rebuilt.
     */
    private final Text text = new Text();
    private final Skills skills = new Skills();
    private final Sources sources = new Sources();
    private final Levels levels = new Levels();
    private final Stats stats = new Stats();
    /**
     * Set in onEnable because they need the data folder, logger or plugin instance; they stay null
     * if enabling stops before that point.
     */
    private Users users;
    private Attributes attributes;
    private BlockLedger ledger;
    private SkillsGui gui;

    /**
     * Set from config by reloadEverything; the initial values only hold until the first reload,
     * which onEnable runs at once.
     */
    private List<String> disabledWorlds = List.of();
    private boolean noCreative = true;
    private Material fill = Material.BLACK_STAINED_GLASS_PANE;

    // The footer row, from config.yml.
    private Material footerGlass = Material.WHITE_STAINED_GLASS_PANE;
    /**
     * Read by the menu through the accessors below; the two commands are only run as the clicking
     * player via performCommand.
     */
    private boolean footerEnabled = true;
    private String hubCommand = "hub";
    private String profileCommand = "profileui";
    private String infoSkin = "";
    /**
     * Kept between 5 and 40 by reloadEverything.
     */
    private int barLength = 20;
    /**
     * When true, each level change is written to the server log by levelUp.
     */
    private boolean levelLog = true;

    /** Leftover attribute modifiers removed from joining players since startup. */
    private int stripped;

    /**
     * Repeating timers started by startTasks; kept so a reload can cancel them before scheduling
     * new ones.
     */
    private final List<BukkitTask> tasks = new ArrayList<>();

    /** Last remembered anvil cost, keyed by player. */
    private final Map<UUID, Integer> anvilCosts = new ConcurrentHashMap<>();

    @Override
    public void onEnable() {
        // Must run before the stores load, so a first start reads the bundled defaults instead of
        // missing files.
        saveDefaults();
        users = new Users(new File(getDataFolder(), "userdata"), getLogger());
        attributes = new Attributes(this);
        // The ledger has to exist before reloadEverything, which calls its configure method.
        ledger = new BlockLedger(new File(getDataFolder(), "data/placed.yml"), getLogger());
        gui = new SkillsGui(this);

        // Skills load before sources, because Sources.load is handed the loaded skills.
        reloadEverything();
        // Loaded only after reloadEverything has passed the ledger its enabled flag and size from
        // config.
        ledger.load();

        getServer().getPluginManager().registerEvents(new XpListener(this), this);
        getServer().getPluginManager().registerEvents(new CombatListener(this), this);
        getServer().getPluginManager().registerEvents(new LivingListener(this), this);
        getServer().getPluginManager().registerEvents(new SkillsListener(this), this);

        // One handler serves all three commands; a name missing from plugin.yml gives null and is
        // skipped.
        for (String name : new String[] {"skills", "stats", "lichdenskills"}) {
            PluginCommand command = getCommand(name);
            if (command != null) {
                command.setTabCompleter(this);
            }
        }

        // The log line appears only when registration reports success.
        if (Placeholders.register(this, this)) {
            getLogger().info("Placeholders registered: %lichdenskills_...%.");
        }
        // Timers start before players are restored, so autosave covers them from the start.
        startTasks();

        // A reload while players are online: put back what they had.
        for (Player player : getServer().getOnlinePlayers()) {
            // Players already online get the same strip-and-apply as a fresh join, since no join
            // event fires for them.
            join(player);
        }

        getLogger().info("Skilltree open: " + skills.count() + " skill(s), " + sources.count()
            + " XP source(s), " + users.known().size() + " player record(s).");
        getLogger().info("Stats " + (getConfig().getBoolean("combat.enabled", true)
            ? "on, combat effects on" : "on, combat effects off")
            + "; block ledger " + (ledger.enabled() ? ledger.size() + " remembered" : "off")
            + "; skills pay no money, by design.");
        // Only a warning; enabling carries on either way.
        if (Bukkit.getPluginManager().isPluginEnabled("AuraSkills")) {
            getLogger().warning("AuraSkills is still installed. Two skill plugins will fight over "
                + "/skills and the placeholders; take its jar out of plugins/.");
        }
    }

    @Override
    public void onDisable() {
        // Close our menus and take the skill modifiers off.
        for (Player player : new ArrayList<>(getServer().getOnlinePlayers())) {
            // Only menus owned by this plugin are closed; other open inventories stay as they are.
            if (player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder) {
                player.closeInventory();
            }
            // Taking modifiers off here, with join stripping leftovers later, keeps a skill bonus
            // from surviving in player data while the plugin is gone.
            attributes.clear(player);
        }
        // Null checks cover an onEnable that failed before these were assigned.
        if (users != null) {
            users.saveAll();
        }
        if (ledger != null) {
            ledger.save();
        }
    }

    private void saveDefaults() {
        saveDefaultConfig();
        for (String file : new String[] {"messages.yml", "skills.yml"}) {
            if (!new File(getDataFolder(), file).exists()) {
                saveResource(file, false);
            }
        }

        // Unpacks every sources/*.yml from the jar, unless the folder already holds files.
        File sourceFolder = new File(getDataFolder(), "sources");
        // File.list can return null on an I/O error; both null and empty lead to unpacking.
        String[] present = sourceFolder.isDirectory() ? sourceFolder.list() : null;
        // A non-empty folder means the admin already has tables, so nothing is copied, not even
        // files new to the jar.
        if (sourceFolder.isDirectory() && present != null && present.length > 0) {
            return;
        }
        try (JarFile jar = new JarFile(getFile())) {
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Only files directly or further under sources/ and ending in .yml are copied, for
                // example sources/mining.yml.
                if (entry.isDirectory() || !name.startsWith("sources/") || !name.endsWith(".yml")) {
                    continue;
                }
                // The entry name is used as a path relative to the data folder, keeping the jar
                // layout.
                File target = new File(getDataFolder(), name);
                File parent = target.getParentFile();
                // If the parent folder cannot be made, only that entry is skipped and the rest
                // still unpack.
                if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                    continue;
                }
                // Existing files are never overwritten.
                if (target.exists()) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry);
                     OutputStream out = Files.newOutputStream(target.toPath())) {
                    // An I/O failure on any entry ends the whole unpack at the catch below.
                    in.transferTo(out);
                }
            }
        } catch (IOException e) {
            getLogger().severe("Could not unpack the XP tables from the jar: " + e.getMessage());
        }
    }

    /** Rereads everything from disk. Does not touch anyone's data, attributes, or running tasks. */
    private void reloadEverything() {
        reloadConfig();
        // Messages load before the stores, so errors they report can already use text.
        text.load(new File(getDataFolder(), "messages.yml"), 2);
        skills.load(new File(getDataFolder(), "skills.yml"), getLogger());
        sources.load(new File(getDataFolder(), "sources"), skills, getLogger());

        // A missing section is passed through as null; how it is handled is up to Levels and
        // Stats.
        levels.configure(getConfig().getConfigurationSection("levelling"));
        stats.configure(getConfig().getConfigurationSection("stats"));
        ledger.configure(
            getConfig().getBoolean("levelling.check-block-replace", true),
            getConfig().getInt("sources.block-ledger-size", 20000)
        );

        disabledWorlds = getConfig().getStringList("levelling.disabled-worlds");
        noCreative = getConfig().getBoolean("levelling.disable-in-creative", true);
        // An unknown, blank or missing material name falls back to the default pane rather than
        // failing the reload.
        fill = material(getConfig().getString("menu.fill"), Material.BLACK_STAINED_GLASS_PANE);

        footerEnabled = getConfig().getBoolean("menu.footer.enabled", true);
        footerGlass = material(getConfig().getString("menu.footer.glass"), Material.WHITE_STAINED_GLASS_PANE);
        hubCommand = getConfig().getString("menu.footer.hub-command", "hub");
        profileCommand = getConfig().getString("menu.footer.profile-command", "profileui");
        infoSkin = getConfig().getString("menu.footer.info-skin", "");
        // Clamped to 5..40: a configured 100 becomes 40, 2 becomes 5, and a missing key gives 20.
        barLength = Math.max(5, Math.min(40, getConfig().getInt("menu.bar-length", 20)));

        levelLog = getConfig().getBoolean("level-log", true);
    }

    private static Material material(String name, Material fallback) {
        // Blank or absent config values return the fallback without a lookup.
        if (name == null || name.isBlank()) {
            return fallback;
        }
        // matchMaterial returns null for names it cannot resolve, which also ends at the fallback.
        Material material = Material.matchMaterial(name);
        return material == null ? fallback : material;
    }

    private void startTasks() {
        // Cancelling first stops an admin reload from leaving two copies of each timer running.
        for (BukkitTask task : tasks) {
            task.cancel();
        }
        tasks.clear();

        // Values below one minute are raised to one, so the period is never zero or negative.
        int saveMinutes = Math.max(1, getConfig().getInt("storage.auto-save-minutes", 10));
        // Minutes to ticks at 20 per second: 10 minutes is 10 × 60 × 20 = 12000 ticks. The long
        // literals keep the product in long arithmetic.
        long save = saveMinutes * 60L * 20L;
        // The first save runs one full period after start, then once per period.
        tasks.add(getServer().getScheduler().runTaskTimer(this, () -> {
            users.saveAll();
            ledger.save();
        }, save, save));

        int scanMinutes = Math.max(1, getConfig().getInt("sources.statistic-minutes", 10));
        long scan = scanMinutes * 60L * 20L;
        // Statistic scans follow their own interval, independent of autosave.
        tasks.add(getServer().getScheduler().runTaskTimer(this, this::readStatistics, scan, scan));
    }

    private void readStatistics() {
        for (Player player : getServer().getOnlinePlayers()) {
            // The allowed result is passed in, so the listener knows whether this player may earn
            // XP now.
            XpListener.statistics(this, player, allowed(player));
        }
    }

    // ---------------------------------------------------------------------------------- players

    /** Removes leftover modifiers from the player, then applies this plugin's own. */
    void join(Player player) {
        // Stripping first means modifiers left in the player's data are not stacked under the
        // freshly applied ones.
        int removed = attributes.strip(player);
        if (removed > 0) {
            // Running total since startup, shown by the status command.
            stripped += removed;
            getLogger().info("Removed " + removed + " leftover attribute modifier(s) from "
                + player.getName() + " (a previous skills plugin wrote them into the save file).");
        }
        attributes.apply(player);
    }

    /** Permission, game mode and world checks for earning XP. */
    boolean allowed(Player player) {
        // Permission is checked first, so a player without it is refused in any world or mode.
        if (!player.hasPermission("lichdenskills.use")) {
            return false;
        }
        // Creative and spectator are both blocked, but only while disable-in-creative is on.
        if (noCreative && (player.getGameMode() == GameMode.CREATIVE
            || player.getGameMode() == GameMode.SPECTATOR)) {
            return false;
        }
        for (String world : disabledWorlds) {
            // World names compare case-insensitively, so "Lobby" in config matches a world called
            // "lobby".
            if (world.equalsIgnoreCase(player.getWorld().getName())) {
                return false;
            }
        }
        return true;
    }

    // ------------------------------------------------------------------------------------ awards

    /**
     * Gives a player XP in one skill and carries any overflow upward until it runs out of room
     * or out of levels.
     * */
    void award(Player player, String skill, double amount) {
        // Zero, negative and refused awards are dropped before any player record is loaded.
        if (amount <= 0D || !allowed(player)) {
            return;
        }
        Skills.Skill definition = skills.get(skill);
        if (definition == null) {
            // Unknown skill ids are ignored silently, so listeners can pass ids that were removed
            // from skills.yml.
            return;
        }
        SkillData data = users.get(player.getUniqueId());
        int level = data.level(definition.id);
        // At max level nothing is stored, so earlier XP is not touched.
        if (level >= definition.maxLevel) {
            return;
        }

        double xp = data.xp(definition.id) + amount;
        int start = level;
        // Each pass spends one level's requirement. Suppose toNext(3)=100 and toNext(4)=150: level
        // 3 with 80 stored plus 200 gives 280, then 180 at level 4, then 30 at level 5 if
        // toNext(5) is above 30.
        while (level < definition.maxLevel && xp >= levels.toNext(level)) {
            xp -= levels.toNext(level);
            level++;
        }
        // Reaching max level discards the remainder, so a maxed skill always shows 0 XP.
        data.setXp(definition.id, level >= definition.maxLevel ? 0D : xp);
        if (level != start) {
            data.setLevel(definition.id, level);
            // Called once with the start and end levels, however many levels were gained in one
            // award.
            levelUp(player, definition, start, level);
        }
    }

    private void levelUp(Player player, Skills.Skill skill, int from, int to) {
        // Reapplied first, so the new bonuses are in effect before any message or event goes out.
        attributes.apply(player);

        String name = text.raw("skill-" + skill.id);
        if (getConfig().getBoolean("hud.action-bar", true)) {
            Component line = Text.component(text.raw("levelup-actionbar", "skill", name, "level", to));
            // Two sends per configured second at a 10-tick period; 3 seconds gives 6 sends, and a
            // zero or negative setting still gives 1.
            int sends = Math.max(1, getConfig().getInt("hud.action-bar-seconds", 3) * 2);
            // Repeat the send, the bar fades on its own after a few seconds.
            int[] left = {sends};
            // The array cells let the lambda count down and reach its own task handle, which is
            // only set once runTaskTimer returns; the null check covers a run before that.
            BukkitTask[] repeat = new BukkitTask[1];
            repeat[0] = getServer().getScheduler().runTaskTimer(this, () -> {
                // Each run before the count hits zero sends once; the next run, or a logout,
                // cancels the timer.
                if (!player.isOnline() || left[0]-- <= 0) {
                    if (repeat[0] != null) {
                        repeat[0].cancel();
                    }
                    return;
                }
                player.sendActionBar(line);
            }, 0L, 10L);
        }
        if (getConfig().getBoolean("hud.chat", true)) {
            List<String> gains = new ArrayList<>();
            for (Skills.Grant grant : skill.grants) {
                // Gain is the difference of the grant's value at the new and old levels; a grant
                // that does not grow over the jump is left out.
                double gained = grant.at(to) - grant.at(from);
                if (gained > 0D) {
                    gains.add("+" + Text.trim(gained) + " " + text.raw("stat-" + grant.stat()));
                }
            }
            text.sendRaw(player, text.raw("levelup-chat",
                "skill", name, "old", from, "new", to,
                "gains", gains.isEmpty() ? "" : text.raw("levelup-gains", "list", String.join(", ", gains))
            ));
        }
        if (getConfig().getBoolean("hud.sound.enabled", true)) {
            try {
                // Sound.valueOf throws IllegalArgumentException for a name that is not a constant;
                // the catch only logs it, so the level-up still completes.
                player.playSound(player.getLocation(),
                    Sound.valueOf(getConfig().getString("hud.sound.name", "ENTITY_PLAYER_LEVELUP")),
                    (float) getConfig().getDouble("hud.sound.volume", 0.6D),
                    (float) getConfig().getDouble("hud.sound.pitch", 0.5D));
            } catch (IllegalArgumentException unknownSound) {
                getLogger().warning("hud.sound.name is not a sound this server knows.");
            }
        }
        if (levelLog) {
            getLogger().info(player.getName() + " " + skill.id + " " + from + " -> " + to);
        }
        // Fired after the data is saved and the feedback scheduled, so handlers see the new level
        // already stored.
        getServer().getPluginManager().callEvent(new SkillLevelUpEvent(player, skill.id, from, to));
    }

    // -------------------------------------------------------------------------------- accessors

    Text text() { return text; }

    Skills skills() { return skills; }

    Sources sources() { return sources; }

    Levels levels() { return levels; }

    Stats stats() { return stats; }

    Users users() { return users; }

    Attributes attributes() { return attributes; }

    BlockLedger ledger() { return ledger; }

    SkillsGui gui() { return gui; }

    /**
     * Entries stay until forgetAnvilCost; a concurrent map holds them per player UUID.
     */
    void rememberAnvilCost(UUID player, int levels) {
        anvilCosts.put(player, levels);
    }

    int anvilCost(UUID player, int fallback) {
        // A player with no stored cost gets the caller's fallback.
        return anvilCosts.getOrDefault(player, fallback);
    }

    void forgetAnvilCost(UUID player) {
        anvilCosts.remove(player);
    }

    Material fillMaterial() { return fill; }

    Material footerGlass() { return footerGlass; }

    boolean footerEnabled() { return footerEnabled; }

    String infoSkin() { return infoSkin; }

    int barLength() { return barLength; }

    /** Closes the menu and runs the configured profile command, if one is set. */
    void openProfile(Player player) {
        // With no command set, the menu stays open and nothing happens.
        if (profileCommand == null || profileCommand.isBlank()) {
            return;
        }
        player.closeInventory();
        player.performCommand(profileCommand);
    }

    /** Closes the menu, then runs the configured hub command, if one is set. */
    void leaveToHub(Player player) {
        // Unlike openProfile, the menu closes even when no hub command is set.
        player.closeInventory();
        if (hubCommand != null && !hubCommand.isBlank()) {
            player.performCommand(hubCommand);
        }
    }

    // ----------------------------------------------------------------------------- placeholders

    /** <code>%lichdenskills_&lt;skill&gt;%</code>, <code>_xp_&lt;skill&gt;</code>, <code>_top_skill%</code>. */
    @Override
    public String value(Player player, String suffix) {
        // Requests without a player, such as from the console, get an empty string.
        if (player == null) {
            return "";
        }
        SkillData data = users.get(player.getUniqueId());

        // The aggregate figure first, or its name would be read as a skill called "power".
        if (suffix.equals("power")) {
            return String.valueOf(data.power());
        }

        if (suffix.equals("top_skill") || suffix.equals("top_level")) {
            // Ties keep the earlier skill, since only a strictly higher level replaces it; with no
            // skills at all, both suffixes give "".
            Skills.Skill topSkill = null;
            for (Skills.Skill candidate : skills.all()) {
                if (topSkill == null || data.level(candidate.id) > data.level(topSkill.id)) {
                    topSkill = candidate;
                }
            }
            if (topSkill == null) {
                return "";
            }
            return suffix.equals("top_skill") ? text.raw("skill-" + topSkill.id)
                : String.valueOf(data.level(topSkill.id));
        }

        // A suffix that is exactly a skill id returns its level, so a skill id containing an
        // underscore is matched here before the split.
        Skills.Skill bare = skills.get(suffix);
        if (bare != null) {
            return String.valueOf(data.level(bare.id));
        }

        // Splits at the first underscore: "xp_mining" gives kind "xp" and skill "mining". No
        // underscore, or one at the start, returns null instead of "".
        int split = suffix.indexOf('_');
        if (split <= 0) {
            return null;
        }
        String kind = suffix.substring(0, split);
        String skillId = suffix.substring(split + 1);
        return switch (kind) {
            case "xp" -> {
                Skills.Skill skill = skills.get(skillId);
                yield skill == null ? "" : text.number(data.xp(skill.id));
            }
            case "next" -> {
                Skills.Skill skill = skills.get(skillId);
                // The XP needed from the player's current level, not the XP still missing.
                yield skill == null ? "" : text.number(levels.toNext(data.level(skill.id)));
            }
            // Whole percent.
            case "percent" -> {
                Skills.Skill skill = skills.get(skillId);
                // Progress is scaled and rounded, so 0.456 reads as 46.
                yield skill == null ? "" : String.valueOf(Math.round(levels.progress(
                    data.level(skill.id), data.xp(skill.id)) * 100D));
            }
            case "stat" -> {
                // Underscores in the placeholder become hyphens, so "stat_max_health" looks up
                // "max-health".
                String stat = skillId.replace('_', '-');
                yield Stats.ALL.contains(stat) ? Text.trim(stats.points(skills, data, stat)) : "";
            }
            // Unknown kinds give null, while a known kind with an unknown skill gives "".
            default -> null;
        };
    }

    // --------------------------------------------------------------------------------- commands

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command,
                             @NotNull String label, @NotNull String[] args) {
        // Dispatch uses the registered command name, not the typed label, so aliases reach the
        // same handler; false lets Bukkit print the usage.
        return switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "skills" -> skillsCommand(sender, args);
            case "stats" -> statsCommand(sender);
            case "lichdenskills" -> adminCommand(sender, args);
            default -> false;
        };
    }

    private boolean skillsCommand(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            text.send(sender, "players-only");
            return true;
        }
        if (!player.hasPermission("lichdenskills.use")) {
            text.send(player, "no-permission");
            return true;
        }
        // Only the first argument is used, as a skill id to open directly; anything after it is
        // ignored.
        if (args.length > 0) {
            Skills.Skill skill = skills.get(args[0]);
            if (skill == null) {
                text.send(player, "unknown-skill", "skill", args[0]);
                return true;
            }
            gui.openSkill(player, skill);
            return true;
        }
        gui.openMain(player);
        return true;
    }

    private boolean statsCommand(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            text.send(sender, "players-only");
            return true;
        }
        if (!player.hasPermission("lichdenskills.use")) {
            text.send(player, "no-permission");
            return true;
        }
        gui.openStats(player);
        return true;
    }

    private boolean adminCommand(CommandSender sender, String[] args) {
        // The admin permission covers every subcommand, including status.
        if (!sender.hasPermission("lichdenskills.admin")) {
            text.send(sender, "no-permission");
            return true;
        }
        if (args.length == 0) {
            text.send(sender, "admin-usage", "item", ADMIN_USAGE);
            return true;
        }
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "reload" -> {
                // Close open menus before the reload.
                for (Player player : new ArrayList<>(getServer().getOnlinePlayers())) {
                    if (player.getOpenInventory().getTopInventory().getHolder() instanceof MenuHolder) {
                        player.closeInventory();
                    }
                }
                reloadEverything();
                // Restarted so changed save and scan intervals take effect.
                startTasks();
                for (Player player : getServer().getOnlinePlayers()) {
                    // Only reapplied, not stripped, since join already removed anything foreign.
                    attributes.apply(player);
                }
                text.send(sender, "admin-reloaded", "count", skills.count(), "amount", sources.count());
            }
            case "status" -> status(sender);
            case "level" -> levelCommand(sender, args);
            case "xp" -> xpCommand(sender, args);
            case "reset" -> resetCommand(sender, args);
            case "strip" -> stripCommand(sender, args);
            default -> text.send(sender, "admin-usage", "item", ADMIN_USAGE);
        }
        // Always true, so Bukkit never adds its own usage line under the plugin's messages.
        return true;
    }

    private Player target(CommandSender sender, String name) {
        // Exact, online-only lookup; offline players are reported as not found and null is
        // returned.
        Player player = getServer().getPlayerExact(name);
        if (player == null) {
            text.send(sender, "admin-no-player", "player", name);
        }
        return player;
    }

    private void levelCommand(CommandSender sender, String[] args) {
        if (args.length < 4) {
            text.send(sender, "admin-usage", "item", "/lichdenskills level <player> <skill> <level>");
            return;
        }
        Player player = target(sender, args[1]);
        if (player == null) {
            return;
        }
        Skills.Skill skill = skills.get(args[2]);
        if (skill == null) {
            text.send(sender, "unknown-skill", "skill", args[2]);
            return;
        }
        int level;
        try {
            level = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            text.send(sender, "admin-usage", "item", "/lichdenskills level <player> <skill> <level>");
            return;
        }
        SkillData data = users.get(player.getUniqueId());
        // Clamped to 0..maxLevel, so 999 on a skill capped at 50 stores 50 and -3 stores 0; no
        // level-up message or event fires.
        data.setLevel(skill.id, Math.max(0, Math.min(skill.maxLevel, level)));
        data.setXp(skill.id, 0D);
        attributes.apply(player);
        // Reports the stored level, which after clamping can differ from what was typed.
        text.send(sender, "admin-level-set",
            "player", player.getName(), "skill", skill.id, "level", data.level(skill.id));
    }

    private void xpCommand(CommandSender sender, String[] args) {
        if (args.length < 4) {
            text.send(sender, "admin-usage", "item", "/lichdenskills xp <player> <skill> <amount>");
            return;
        }
        Player player = target(sender, args[1]);
        if (player == null) {
            return;
        }
        Skills.Skill skill = skills.get(args[2]);
        if (skill == null) {
            text.send(sender, "unknown-skill", "skill", args[2]);
            return;
        }
        double amount;
        try {
            amount = Double.parseDouble(args[3]);
        } catch (NumberFormatException e) {
            text.send(sender, "admin-usage", "item", "/lichdenskills xp <player> <skill> <amount>");
            return;
        }
        // Through award(), so the overflow carries and the message fires like a real gain.
        award(player, skill.id, amount);
        text.send(sender, "admin-xp-added",
            "player", player.getName(), "amount", Text.trim(amount), "skill", skill.id);
    }

    /**
     * With a third argument only that skill is cleared; without one, the whole record is.
     */
    private void resetCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            text.send(sender, "admin-usage", "item", "/lichdenskills reset <player> [skill]");
            return;
        }
        Player player = target(sender, args[1]);
        if (player == null) {
            return;
        }
        SkillData data = users.get(player.getUniqueId());
        if (args.length >= 3) {
            Skills.Skill skill = skills.get(args[2]);
            if (skill == null) {
                text.send(sender, "unknown-skill", "skill", args[2]);
                return;
            }
            data.clear(skill.id);
            text.send(sender, "admin-reset", "player", player.getName(), "skill", skill.id);
        } else {
            data.clearAll();
            text.send(sender, "admin-reset-all", "player", player.getName());
        }
        // Reapplied so the removed levels stop granting bonuses at once.
        attributes.apply(player);
    }

    private void stripCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            text.send(sender, "admin-usage", "item", "/lichdenskills strip <player>");
            return;
        }
        Player player = target(sender, args[1]);
        if (player == null) {
            return;
        }
        // The count sent back covers only modifiers stripped here; it is not added to the startup
        // total.
        int removed = attributes.strip(player);
        // Stripping can remove this plugin's own modifiers too, so they are put back straight
        // after.
        attributes.apply(player);
        text.send(sender, "admin-stripped", "count", removed, "player", player.getName());
    }

    private static final String ADMIN_USAGE = "/lichdenskills <status|reload|level|xp|reset|strip>";

    private void status(CommandSender sender) {
        text.sendRaw(sender, "&7Skills&8: &e" + skills.count() + "&7, XP sources &e" + sources.count());
        text.sendRaw(sender, "&7Records&8: &e" + users.known().size()
            + "&7 on disk, &e" + users.loaded() + "&7 in memory");
        text.sendRaw(sender, "&7Combat effects&8: &e"
            + (getConfig().getBoolean("combat.enabled", true) ? "on" : "off")
            + "&7, block ledger&8: &e" + (ledger.enabled() ? ledger.size() : "off"));
        text.sendRaw(sender, "&7Leftover modifiers removed&8: &e" + stripped
            + "&7, placeholders&8: &e" + (Placeholders.available() ? "registered" : "no PlaceholderAPI"));
        text.sendRaw(sender, "&7Money&8: &enone&7, by design. Skills never pay on this server.");
        if (Bukkit.getPluginManager().isPluginEnabled("AuraSkills")) {
            text.sendRaw(sender, "&cAuraSkills is still loaded. Two skill plugins are fighting over "
                + "/skills and the placeholders; take its jar out of plugins/.");
        }
        if (!Placeholders.available()) {
            text.sendRaw(sender, "&cPlaceholderAPI is missing, so the hub footer and the Profile "
                + "page cannot show a skill level.");
        }
        if (Bukkit.getPluginManager().isPluginEnabled("LichdenTalk")) {
            // Versions 1.1 to 1.3 still read AuraSkills.
            String version = Bukkit.getPluginManager().getPlugin("LichdenTalk").getDescription().getVersion();
            // A version beginning with any of the three listed prefixes counts as not reading this
            // plugin's data; any other version counts as reading it.
            boolean reads = !version.startsWith("1.3") && !version.startsWith("1.2")
                && !version.startsWith("1.1");
            text.sendRaw(sender, "&7LichdenTalk&8: &e" + version + (reads
                ? "&7, townspeople read the Skilltree"
                : " &cstill reads AuraSkills; townspeople notice no skills until 1.4 is installed"));
        } else {
            text.sendRaw(sender, "&8LichdenTalk is not running, so no townsperson notices skills.");
        }
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command,
                                      @NotNull String label, @NotNull String[] args) {
        List<String> options = new ArrayList<>();
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Skill ids are offered only for the first argument of /skills.
        if (name.equals("skills") && args.length == 1) {
            options.addAll(skills.ids());
        } else if (name.equals("lichdenskills")) {
            if (args.length == 1) {
                options.addAll(List.of("status", "reload", "level", "xp", "reset", "strip"));
            } else if (args.length == 2 && !args[0].equalsIgnoreCase("status")
                && !args[0].equalsIgnoreCase("reload")) {
                for (Player player : getServer().getOnlinePlayers()) {
                    options.add(player.getName());
                }
            } else if (args.length == 3 && (args[0].equalsIgnoreCase("level")
                || args[0].equalsIgnoreCase("xp") || args[0].equalsIgnoreCase("reset"))) {
                options.addAll(skills.ids());
            }
        }
        // Filters by the last argument, case-insensitive; typing "re" keeps reload and reset.
        String typed = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        options.removeIf(option -> !option.toLowerCase(Locale.ROOT).startsWith(typed));
        return options;
    }
}
