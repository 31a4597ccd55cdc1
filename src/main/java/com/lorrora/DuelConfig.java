package com.lorrora;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Server-wide settings, persisted as JSON in config/lorrora/config.json. */
public final class DuelConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile so that a config swapped in by load() is seen by every thread calling get(). The
     * instance is only ever replaced whole, never edited in place.
     */
    private static volatile DuelConfig instance = new DuelConfig();

    /** Seconds an invite stays open before it lapses. */
    public int inviteTimeoutSeconds = 60;
    /** Countdown in seconds before a duel starts. */
    public int countdownSeconds = 3;
    public boolean damageIsolation = true;
    public boolean winnerEffects = true;
    public boolean broadcastResults = true;
    /** Only moderators and above can create, edit or delete kits. */
    public boolean kitsOpsOnly = true;

    private DuelConfig() {
    }

    public static DuelConfig get() {
        return instance;
    }

    /** Loads (or creates) the config file. */
    public static void load() {
        Path file = configFile();
        try {
            if (Files.exists(file)) {
                // Gson returns null for an empty file. In that case the previous instance is kept.
                DuelConfig loaded = GSON.fromJson(Files.readString(file), DuelConfig.class);
                if (loaded != null) {
                    // Clamped before publishing, so readers never see out-of-range values. For
                    // example, a timeout of 1 becomes 5 and one of 7200 becomes 3600. A countdown
                    // of -2 becomes 0 and one of 15 becomes 10.
                    loaded.clamp();
                    instance = loaded;
                }
                LorroRa.LOGGER.info("Loaded config from {}", file);
            } else {
                // On first run this writes the current defaults to disk.
                save();
                LorroRa.LOGGER.info("Created default config at {}", file);
            }
        } catch (IOException | RuntimeException e) {
            LorroRa.LOGGER.error("Failed to load config, using defaults", e);
            // Malformed JSON or a read error throws away any earlier loaded values and falls back
            // to fresh defaults.
            instance = new DuelConfig();
        }
    }

    public static void save() {
        Path file = configFile();
        try {
            // Creates the lorrora folder on first save. Does nothing if it already exists.
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(instance));
        } catch (IOException e) {
            // Failures are only logged. The caller is not told the file was left unchanged.
            LorroRa.LOGGER.error("Failed to save config to {}", file, e);
        }
    }

    private void clamp() {
        this.inviteTimeoutSeconds = Math.max(5, Math.min(3600, this.inviteTimeoutSeconds));
        this.countdownSeconds = Math.max(0, Math.min(10, this.countdownSeconds));
    }

    private static Path configFile() {
        return FabricLoader.getInstance().getConfigDir().resolve("lorrora").resolve("config.json");
    }
}
