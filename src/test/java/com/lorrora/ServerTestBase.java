package com.lorrora;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Runs the mod as the server loads it: fabric.mod.json, onInitialize, a server started in a
 * temporary game folder, players who join and type commands, clicks in the open menu, ticks.
 */
abstract class ServerTestBase {
    @TempDir
    Path gameDir;
    MinecraftServer server;

    @BeforeEach
    void startServer() {
        server = new MinecraftServer(gameDir);
        server.start();
    }

    @AfterEach
    void stopServer() {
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
        player.containerMenu.clicked(slot, button, net.minecraft.world.inventory.ContainerInput.PICKUP, player);
    }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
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

    /** /kit create, then each item once through the browser (confirm, back to kit), then Esc. */
    void makeKit(ServerPlayer owner, String kitName, String... itemNames) {
        run(owner, "/kit create " + kitName);
        for (String itemName : itemNames) {
            click(owner, 45);
            pick(owner, itemName);
            click(owner, 50);
            click(owner, 49);
        }
        owner.closeContainer();
    }
}
