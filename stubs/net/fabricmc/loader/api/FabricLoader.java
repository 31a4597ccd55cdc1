// Stand-in for Fabric Loader: holds the game directory and starts the mods named in fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;

import net.fabricmc.api.ModInitializer;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(".");
    private boolean modsLoaded;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    /** Host: the server sets its game folder before it starts. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /**
     * Host: creates each class listed under entrypoints.main of every fabric.mod.json on the class
     * path and calls its onInitialize(), once per process.
     */
    public synchronized void loadMods() {
        if (modsLoaded) return;
        modsLoaded = true;
        try {
            Enumeration<URL> files = FabricLoader.class.getClassLoader().getResources("fabric.mod.json");
            while (files.hasMoreElements()) {
                try (var reader = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                        ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance())
                                .onInitialize();
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not load the mods", e);
        }
    }
}
