// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends ConfigurationSection {

    /** The header written above the values, one comment line each. */
    public static class Options {
        private List<String> header = new ArrayList<>();

        public Options setHeader(List<String> lines) {
            header = new ArrayList<>(lines);
            return this;
        }
    }

    private final Options options = new Options();

    public Options options() { return options; }

    /** A missing file gives an empty configuration; an unreadable or broken one too, an empty configuration, and says so. */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (!file.isFile()) return config;
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                map.forEach((key, value) -> config.values.put(String.valueOf(key), wrap(value)));
            }
        } catch (IOException | YAMLException e) {
            // Bukkit logs a failed load through its server logger, while this stub prints it to
            // standard error.
            System.err.println("Cannot load " + file + ": " + e.getMessage());
        }
        return config;
    }

    public void save(File file) throws IOException {
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        for (String line : options.header) text.append("# ").append(line).append('\n');
        Map<String, Object> values = unwrap();
        if (!values.isEmpty()) text.append(new Yaml(dump).dump(values));
        // Bukkit's save creates missing parent folders first, but here a missing folder makes the
        // write throw.
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
