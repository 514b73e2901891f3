/*
 * Keeps the automatic-backup flag and the backup limit in a properties file in the Fabric config
 * directory. load builds the instance, writes a defaults file when none exists, and otherwise
 * reads both keys with fallbacks. Every mutator writes the whole file right away through save.
 * Read and write errors are only logged, so the in-memory values stay usable either way.
 */
package com.talvarel;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BackupConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(TalvaRelMod.MOD_ID);
    private static final String AUTO_BACKUPS_KEY = "automaticBackups";
    private static final String MAX_BACKUPS_KEY = "maxBackups";

    private final Path configPath;
    /**
     * These defaults stay in effect when the file is missing or cannot be read.
     */
    private boolean automaticBackupsEnabled = true;
    private int maxBackups = 10;

    private BackupConfig(final Path configPath) {
        this.configPath = configPath;
    }

    public static BackupConfig load() {
        final Path configPath = FabricLoader.getInstance().getConfigDir().resolve("better-backup.properties");
        final BackupConfig config = new BackupConfig(configPath);

        if (!Files.exists(configPath)) {
            // A first run creates the file holding the defaults, so there is a file to edit by
            // hand.
            config.save();
            return config;
        }

        final Properties properties = new Properties();
        try (final InputStream input = Files.newInputStream(configPath)) {
            properties.load(input);
            // parseBoolean returns true only for "true" in any case; any other text reads as
            // false.
            config.automaticBackupsEnabled = Boolean.parseBoolean(properties.getProperty(AUTO_BACKUPS_KEY, "true"));
            try {
                config.maxBackups = Integer.parseInt(properties.getProperty(MAX_BACKUPS_KEY, "10"));
            } catch (final NumberFormatException ignored) {
                // Non-numeric text falls back to 10; negative numbers are raised to 0 below, so
                // the limit is never negative.
                config.maxBackups = 10;
            }
            if (config.maxBackups < 0) {
                config.maxBackups = 0;
            }
        } catch (final Exception exception) {
            LOGGER.warn("Could not read config", exception);
        }

        return config;
    }

    public boolean isAutomaticBackupsEnabled() {
        return this.automaticBackupsEnabled;
    }

    public void toggleAutomaticBackups() {
        this.automaticBackupsEnabled = !this.automaticBackupsEnabled;
        this.save();
    }

    public int getMaxBackups() {
        return this.maxBackups;
    }

    public void setMaxBackups(final int max) {
        this.maxBackups = max < 0 ? 0 : max;
        this.save();
    }

    public void cycleMaxBackups() {
        // Clicks step 5 → 10 → 20 → 50 → 0 → 5. A value not in the list, e.g. 7, leaves idx at 0,
        // so it moves to 5.
        final int[] options = {5, 10, 20, 50, 0};
        int idx = 0;
        for (int i = 0; i < options.length; i++) {
            if (options[i] == this.maxBackups) {
                idx = (i + 1) % options.length;
                break;
            }
        }
        this.setMaxBackups(options[idx]);
    }

    private void save() {
        final Properties p = new Properties();
        p.setProperty(AUTO_BACKUPS_KEY, Boolean.toString(this.automaticBackupsEnabled));
        p.setProperty(MAX_BACKUPS_KEY, Integer.toString(this.maxBackups));
        try {
            // The directory is created first so that the write still works when the config folder
            // does not exist yet.
            Files.createDirectories(this.configPath.getParent());
            try (final OutputStream out = Files.newOutputStream(this.configPath)) {
                p.store(out, "Better Backup config");
            }
        } catch (final Exception exception) {
            // A failed write is only logged, so the changed value lives on in memory for this
            // session but is not stored.
            LOGGER.warn("Could not save config", exception);
        }
    }
}
