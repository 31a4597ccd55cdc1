/*
 * Checks start-up: the settings file is written with its defaults, values outside the allowed
 * ranges are clamped, and a file that fails to parse falls back to every default.
 */
package com.lorrora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 1: start, the settings file and its rules. */
class StartTest extends ServerTestBase {
    /** Job 1. */
    @Test
    void startCreatesDefaultConfigAndListsNoKits() throws Exception {
        // The first start found no settings file, so it wrote every default.
        JsonObject config = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        assertEquals(60, config.get("inviteTimeoutSeconds").getAsInt());
        assertEquals(3, config.get("countdownSeconds").getAsInt());
        for (String flag : new String[] {"damageIsolation", "winnerEffects", "broadcastResults", "kitsOpsOnly"}) {
            assertTrue(config.get(flag).getAsBoolean(), flag);
        }

        assertEquals(0, console("/kit list"));
        assertEquals("No kits yet. Create one with /kit create <name>.", server.received.get(0));
    }

    @Test
    void configIsReadAndClampedOnStart() throws Exception {
        // A timeout of 1 is raised to 5 and a countdown of 15 is lowered to 10. kitsOpsOnly is
        // left out, so it stays at its default.
        restartWithConfig("{\"inviteTimeoutSeconds\": 1, \"countdownSeconds\": 15, \"winnerEffects\": false}");

        assertEquals(5, DuelConfig.get().inviteTimeoutSeconds);
        assertEquals(10, DuelConfig.get().countdownSeconds);
        assertFalse(DuelConfig.get().winnerEffects);
        assertTrue(DuelConfig.get().kitsOpsOnly);
    }

    @Test
    void malformedConfigGivesTheDefaults() throws Exception {
        // 0 is an allowed countdown, but the cut-off JSON after it cannot be parsed, so the
        // countdown returns to its default of 3.
        restartWithConfig("{\"countdownSeconds\": 0}");
        assertEquals(0, DuelConfig.get().countdownSeconds);

        restartWithConfig("{\"countdownSeconds\": 0,");
        assertEquals(3, DuelConfig.get().countdownSeconds);
    }
}
