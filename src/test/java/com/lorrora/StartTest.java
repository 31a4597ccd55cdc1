package com.lorrora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Job 1: start. */
class StartTest extends ServerTestBase {
    @Test
    void startCreatesDefaultConfigAndListsNoKits() throws Exception {
        JsonObject config = JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
        assertEquals(60, config.get("inviteTimeoutSeconds").getAsInt());
        assertEquals(3, config.get("countdownSeconds").getAsInt());
        for (String flag : new String[] {"damageIsolation", "winnerEffects", "broadcastResults", "kitsOpsOnly"}) {
            assertTrue(config.get(flag).getAsBoolean(), flag);
        }

        assertEquals(0, console("/kit list"));
        assertEquals("No kits yet. Create one with /kit create <name>.", server.received.get(0));
    }
}
