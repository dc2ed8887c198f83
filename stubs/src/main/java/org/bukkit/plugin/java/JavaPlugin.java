// Stand-in for the Paper server API, written from this plugin's calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.jar.JarFile;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;

import org.bukkit.Server;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plugin with code, loaded from its jar; its files live in its data folder. */
public abstract class JavaPlugin extends Plugin implements CommandExecutor {
    private Server server;
    private File dataFolder;
    private File file;
    private Logger logger;
    private YamlConfiguration config;

    protected JavaPlugin() { super(null); }

    /** Called by the server once, before onEnable. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, File file, Logger logger) {
        setDescription(description);
        this.server = server;
        this.dataFolder = dataFolder;
        this.file = file;
        this.logger = logger;
    }

    public abstract void onEnable();

    public abstract void onDisable();

    public Server getServer() { return server; }

    public File getDataFolder() { return dataFolder; }

    protected File getFile() { return file; }

    public Logger getLogger() { return logger; }

    public YamlConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    /**
     * Reads only the file in the data folder; Paper also sets the jar's config.yml as defaults, so
     * keys absent from the file fall back to it there but not here.
     */
    public void reloadConfig() { config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml")); }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    /** Copies a file from the jar into the data folder, unless it is there and replace is false. */
    public void saveResource(String path, boolean replace) {
        File target = new File(dataFolder, path);
        try (JarFile jar = new JarFile(file)) {
            ZipEntry entry = jar.getEntry(path);
            if (entry == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found in " + file);
            // Returns silently here, where Paper logs a warning that the file already exists.
            if (target.exists() && !replace) return;
            target.getParentFile().mkdirs();
            try (InputStream in = jar.getInputStream(entry)) {
                Files.copy(in, target.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            logger.severe("Could not save " + path + ": " + e.getMessage());
        }
    }

    public PluginCommand getCommand(String name) { return server.getPluginCommand(name, this); }
}
