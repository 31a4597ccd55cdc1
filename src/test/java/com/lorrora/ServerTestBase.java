package com.lorrora;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Runs the mod as the server loads it: fabric.mod.json, onInitialize, a server started in a
 * temporary game folder, players who join and type commands, clicks in the open menu, ticks.
 */
abstract class ServerTestBase {
    @TempDir
    Path gameDir;
    MinecraftServer server;
    private boolean customConfig;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(gameDir);
        server.start();
    }

    /**
     * The mod is loaded once per process, as on a real server, so its settings outlive a test:
     * a test that wrote its own leaves the defaults loaded again.
     */
    @AfterEach
    void stopServer() throws IOException {
        if (customConfig) restartWithConfig("{}");
        server.stop();
    }

    void restart() {
        server.stop();
        startServer();
    }

    /** Writes config/lorrora/config.json and restarts, so the settings are read. */
    void restartWithConfig(String json) throws IOException {
        Files.createDirectories(configFile().getParent());
        Files.writeString(configFile(), json);
        customConfig = true;
        restart();
    }

    Path configFile() {
        return gameDir.resolve("config/lorrora/config.json");
    }

    Path kitsFile() {
        return gameDir.resolve("config/lorrora/kits.nbt");
    }

    ServerPlayer join(String name) {
        return server.join(name, false);
    }

    ServerPlayer joinOp(String name) {
        return server.join(name, true);
    }

    int run(ServerPlayer player, String command) {
        return server.runCommand(player.createCommandSourceStack(), command);
    }

    int console(String command) {
        return server.runCommand(server.createCommandSourceStack(), command);
    }

    void click(ServerPlayer player, int slot) {
        click(player, slot, 0);
    }

    void click(ServerPlayer player, int slot, int button) {
        player.containerMenu.clicked(slot, button, ContainerInput.PICKUP, player);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.withDefaultNamespace(id)).orElseThrow().value();
    }

    ItemStack slot(ServerPlayer player, int slot) {
        return player.containerMenu.slots.get(slot).getItem();
    }

    String name(ServerPlayer player, int slot) {
        return slot(player, slot).getHoverName().getString();
    }

    String last(ServerPlayer player) {
        return player.received.get(player.received.size() - 1);
    }

    boolean saw(ServerPlayer player, String text) {
        return player.received.stream().anyMatch(line -> line.contains(text));
    }

    /** In the item browser's catalog, clicks the item of that name (paging forward as needed). */
    void pick(ServerPlayer player, String itemName) {
        for (int page = 0; page < 5; page++) {
            for (int i = 0; i < 45; i++) {
                if (name(player, i).equals(itemName)) {
                    click(player, i);
                    return;
                }
            }
            click(player, 53);
        }
        fail("No " + itemName + " in the item browser");
    }

    /** From the open kit editor: the item browser, the item, confirm, back to the kit. */
    void addToKit(ServerPlayer player, String itemName) {
        click(player, 45);
        pick(player, itemName);
        click(player, 50);
        click(player, 49);
    }

    /** /kit create, each item once through the browser, then Esc. */
    void makeKit(ServerPlayer owner, String kitName, String... itemNames) {
        run(owner, "/kit create " + kitName);
        for (String itemName : itemNames) {
            addToKit(owner, itemName);
        }
        owner.closeContainer();
    }

    List<String> titles(ServerPlayer player) {
        return player.received.stream().filter(line -> line.startsWith("[title]")).toList();
    }
}
