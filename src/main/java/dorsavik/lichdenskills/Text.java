package dorsavik.lichdenskills;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** The server's wording (messages.yml) and number formatting.
 *
 *  Messages are written with {key} holes and '&' colour codes; this fills the holes, colours
 *  them and puts the prefix on. */
final class Text {

    private YamlConfiguration messages = new YamlConfiguration();
    private String prefix = "";
    private int decimals = 2;

    void load(File file, int moneyDecimals) {
        messages = YamlConfiguration.loadConfiguration(file);
        // The prefix is coloured once here and reused by every send.
        prefix = colour(messages.getString("prefix", ""));
        // Held to 0 to 4 decimals.
        decimals = Math.max(0, Math.min(4, moneyDecimals));
    }

    static String colour(String raw) {
        return raw == null ? "" : ChatColor.translateAlternateColorCodes('&', raw);
    }

    /** Colour codes removed. */
    static String strip(String raw) {
        return raw == null ? "" : ChatColor.stripColor(colour(raw));
    }

    /** Legacy colour text as a component, not italic. */
    static Component component(String raw) {
        String c = colour(raw == null ? "" : raw);
        if (c.isEmpty()) return Component.empty();
        // '&' codes are already turned into section signs, hence the section serializer. Italic is
        // set off explicitly so item names and lore don't take italics by default.
        return LegacyComponentSerializer.legacySection().deserialize(c)
                .decoration(TextDecoration.ITALIC, false);
    }

    static List<Component> components(List<String> lines) {
        List<Component> out = new ArrayList<>(lines.size());
        for (String line : lines) out.add(component(line));
        return out;
    }

    /** A message coloured with its {key} holes filled, without the prefix; the key itself
     *  if the message is missing. */
    String raw(String key, Object... args) {
        String s = messages.getString(key);
        // A missing message shows its key, so the gap is visible in game.
        return s == null ? key : colour(fill(s, args));
    }

    List<String> rawList(String key, Object... args) {
        List<String> out = new ArrayList<>();
        for (String line : messages.getStringList(key)) out.add(colour(fill(line, args)));
        return out;
    }

    /** As {@link #raw(String, Object...)}, with placeholders resolved for the player. */
    String raw(Player receiver, String key, Object... args) {
        String s = messages.getString(key);
        // Holes are filled before placeholders resolve and colours apply, so values passed in args
        // are resolved and coloured too.
        return s == null ? key : colour(Placeholders.resolve(receiver, fill(s, args)));
    }

    List<String> rawList(Player receiver, String key, Object... args) {
        List<String> out = new ArrayList<>();
        for (String line : messages.getStringList(key))
            out.add(colour(Placeholders.resolve(receiver, fill(line, args))));
        return out;
    }

    /** Whether a message exists. */
    boolean has(String key) { return messages.contains(key); }

    /** Sends a message with the prefix; a missing or empty message sends nothing. */
    void send(CommandSender to, String key, Object... args) {
        String s = messages.getString(key);
        // An empty message is a way to switch that message off.
        if (s == null || s.isEmpty()) return;
        to.sendMessage(prefix + colour(fill(s, args)));
    }

    void sendRaw(CommandSender to, String line) {
        // The line is coloured but has no holes filled.
        to.sendMessage(prefix + colour(line));
    }

    String prefix() { return prefix; }

    /** The number with the configured decimals, followed by "$". */
    String money(double value) {
        return number(value) + "$";
    }

    String number(double value) {
        // HALF_UP on the decimal form: with 2 decimals, 1.005 gives "1.01" and -1.005 gives
        // "-1.01".
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /** A fraction as a percent, with "+" when positive. A value within 0.05 of a whole
     *  percent is shown whole, otherwise with one decimal. */
    static String percent(double fraction) {
        // For example, 0.25 gives "+25%", 0.1234 gives "+12.3%", 0 gives "0%", and negatives keep
        // their own minus.
        double pct = fraction * 100;
        long whole = Math.round(pct);
        String text = Math.abs(pct - whole) < 0.05 ? String.valueOf(whole)
                : BigDecimal.valueOf(pct).setScale(1, RoundingMode.HALF_UP).toPlainString();
        return (pct > 0 ? "+" : "") + text + "%";
    }

    /** A whole number without decimals, anything else with one. */
    static String trim(double value) {
        // For example, 3.0 gives "3" and 2.25 gives "2.3".
        if (Math.abs(value - Math.rint(value)) < 1e-9) return String.valueOf((long) Math.rint(value));
        return BigDecimal.valueOf(value).setScale(1, RoundingMode.HALF_UP).toPlainString();
    }

    /** MATERIAL_NAME -> Material Name. */
    static String niceName(String raw) {
        StringBuilder out = new StringBuilder();
        // For example, "SPRUCE_LOG" gives "Spruce Log". Repeated underscores leave empty words,
        // which are skipped.
        for (String word : raw.toLowerCase(Locale.ROOT).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    /** Replaces each {name} with its value; args are name, value pairs. */
    private static String fill(String template, Object... args) {
        String s = template;
        // A trailing unpaired arg is ignored. Every occurrence of a hole is replaced, and a value
        // may hold a hole that a later pair fills.
        for (int i = 0; i + 1 < args.length; i += 2)
            s = s.replace("{" + args[i] + "}", String.valueOf(args[i + 1]));
        return s;
    }

    /** A percent written as a number or as text like "-25%" or "+10", as a fraction; 0 when it
     *  is missing or unreadable. */
    static double percentValue(Object raw) {
        if (raw == null) return 0;
        // Numbers are read as percents, so 25 gives 0.25, "-25%" gives -0.25 and "+10" gives 0.1.
        if (raw instanceof Number n) return n.doubleValue() / 100;
        String text = String.valueOf(raw).trim().replace("%", "").replace("+", "");
        if (text.isEmpty()) return 0;
        try { return Double.parseDouble(text) / 100; } catch (NumberFormatException e) { return 0; }
    }

    /** First letter upper case, the rest lower case. */
    static String capitalise(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1).toLowerCase(Locale.ROOT);
    }
}
