/*
 * Base for the plugin tests: it boots a Server in a temporary folder, loads the built plugin jar,
 * and types lines into a Console as an operator would. All output goes into one byte buffer, so
 * run() returns only what its lines printed and log() returns everything since start(). Call
 * start() first, then run(); stop() or the automatic tearDown ends the server. The file helpers
 * work inside plugins/LichdenSkills under the temporary folder, and set() reloads the plugin after
 * its edit so the new value takes effect.
 */
package dorsavik.lichdenskills;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/** Starts the packaged plugin jar in the stand-in server, as its console does, and drives it by console lines. */
abstract class PluginHarness {
    @TempDir
    Path dir;
    Server server;
    LichdenSkills plugin;
    private Console console;
    private ByteArrayOutputStream output;

    /** Starts a server with the plugin and the code-less plugins given as NAME[:VERSION]. */
    void start(String... others) throws Exception {
        // A new buffer on each start means log() covers only the server that is running now.
        output = new ByteArrayOutputStream();
        server = new Server(dir.toFile(), new PrintStream(output, true, StandardCharsets.UTF_8));
        for (String other : others) {
            String[] parts = other.split(":", 2);
            // A plugin given without a version gets 1.0.
            server.addPlugin(parts[0], parts.length > 1 ? parts[1] : "1.0");
        }
        // The plugin comes from the packaged jar under target, so the jar has to be built before
        // these tests run.
        plugin = (LichdenSkills) server.loadPlugin(new File("target/LichdenSkills.jar"));
        console = new Console(server);
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) {
        // The buffer size before the lines marks where this call's output begins.
        int from = output.size();
        for (String line : lines) console.handle(line);
        return output.toString(StandardCharsets.UTF_8).substring(from);
    }

    /** Everything printed since the server started. */
    String log() { return output.toString(StandardCharsets.UTF_8); }

    /** Stops the server, as at the end of the console's input. */
    void stop() {
        // Null-safe, so tearDown after an explicit stop() does nothing more.
        if (server != null) server.stop();
        server = null;
    }

    @AfterEach
    void tearDown() { stop(); }

    File data(String path) { return dir.resolve("plugins/LichdenSkills").resolve(path).toFile(); }

    /** Changes a value in one of the plugin's yml files, then reloads the plugin. */
    void set(String file, String path, Object value) throws IOException {
        // A missing file loads as an empty configuration, so set() can also create the file.
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(data(file));
        yml.set(path, value);
        yml.save(data(file));
        run("/lichdenskills reload");
    }

    /** Writes a file into the plugin's folder. */
    void write(String path, String text) throws IOException {
        Files.createDirectories(data(path).toPath().getParent());
        Files.writeString(data(path).toPath(), text);
    }

    /** A player of that name joins, and holds the levels given as skill, level pairs. */
    void joinWith(String name, Object... levels) {
        run("join " + name);
        // The values are read as skill and level pairs; an unpaired last value is ignored.
        for (int i = 0; i + 1 < levels.length; i += 2) run("/lichdenskills level " + name + " " + levels[i] + " " + levels[i + 1]);
    }

    /** The player's XP in a skill, as the plugin holds it. */
    double xp(String name, String skill) { return plugin.users().get(server.player(name).getUniqueId()).xp(skill); }

    int level(String name, String skill) { return plugin.users().get(server.player(name).getUniqueId()).level(skill); }

    static void contains(String text, String... parts) {
        for (String part : parts) assertTrue(text.contains(part), () -> "expected \"" + part + "\" in:\n" + text);
    }
}
