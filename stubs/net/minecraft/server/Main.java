// Stand-in for the dedicated server's main: starts the server with the mod and runs console lines from standard input.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;

public final class Main {
    private Main() {
    }

    /** The game folder is the first argument, run/ by default. */
    public static void main(String[] args) throws IOException, InterruptedException {
        MinecraftServer server = new MinecraftServer(Path.of(args.length > 0 ? args[0] : "run"));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Unlike Minecraft's Main, this loop reads a test script: a line that is only "stop" ends
        // it, blank and # lines are skipped, and a failing line just prints its error.
        for (String line = in.readLine(); line != null && !line.strip().equals("stop"); line = in.readLine()) {
            line = line.stripLeading();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                run(server, line, line.split(" +"));
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
        server.stop();
    }

    private static void run(MinecraftServer server, String line, String[] w) throws InterruptedException {
        // Verbs such as join, click, give and tick are script actions with no console command
        // behind them; only a line whose second word starts with a slash reaches the command
        // dispatcher, as the named player or as the console.
        switch (w[0]) {
            case "join" -> server.join(w[1], w.length > 2 && w[2].equals("op"));
            case "quit" -> server.quit(player(server, w[1]));
            case "suggest" -> System.out.println(w[1] + " suggestions: "
                    + String.join(", ", server.suggest(player(server, w[1]).createCommandSourceStack(), line.substring(line.indexOf('/')))));
            case "click" -> {
                ServerPlayer player = player(server, w[1]);
                player.containerMenu.clicked(Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 0,
                        w.length > 4 ? ContainerInput.valueOf(w[4].toUpperCase(Locale.ROOT)) : ContainerInput.PICKUP, player);
            }
            case "close" -> player(server, w[1]).closeContainer();
            case "menu" -> printMenu(player(server, w[1]));
            case "inv" -> printInventory(player(server, w[1]));
            case "give" -> player(server, w[1]).getInventory().add(new ItemStack(item(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1));
            // The duration is given in seconds and turned into ticks at 20 per second, and the
            // amplifier is always 0.
            case "effect" -> player(server, w[1]).addEffect(new MobEffectInstance(w[2], Integer.parseInt(w[3]) * 20, 0));
            case "gamemode" -> player(server, w[1]).setGameMode(GameType.valueOf(w[2].toUpperCase(Locale.ROOT)));
            case "place" -> player(server, w[1]).level().setBlockAndUpdate(pos(w, 3),
                    ((BlockItem) item(w[2])).getBlock().defaultBlockState());
            case "break" -> System.out.println(w[1] + (player(server, w[1]).destroyBlock(pos(w, 2)) ? " broke " : " could not break ")
                    + pos(w, 2).toShortString());
            case "attack" -> {
                ServerPlayer victim = player(server, w[2]);
                boolean hurt = victim.hurt(new DamageSource(w[1].equals("-") ? null : player(server, w[1])), Float.parseFloat(w[3]));
                System.out.println(w[2] + (hurt ? " was hurt" : " was not hurt") + ", health " + victim.getHealth());
            }
            case "tick" -> {
                for (int i = w.length > 1 ? Integer.parseInt(w[1]) : 1; i > 0; i--) {
                    // Each tick here only fires END_SERVER_TICK, and the 50 ms sleep keeps
                    // Minecraft's pace of 20 ticks per second.
                    server.tick();
                    Thread.sleep(50);
                }
            }
            default -> {
                if (w.length < 2 || !w[1].startsWith("/")) throw new IllegalArgumentException("Unknown line: " + line);
                server.runCommand(w[0].equals("console") ? server.createCommandSourceStack()
                        : player(server, w[0]).createCommandSourceStack(), line.substring(line.indexOf('/')));
            }
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.get(Identifier.parse(id))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item: " + id)).value();
    }

    private static BlockPos pos(String[] w, int from) {
        return new BlockPos(Integer.parseInt(w[from]), Integer.parseInt(w[from + 1]), Integer.parseInt(w[from + 2]));
    }

    private static void printMenu(ServerPlayer player) {
        if (player.containerMenu == player.inventoryMenu) {
            System.out.println(player.getScoreboardName() + " has no menu open");
            return;
        }
        System.out.println(player.getScoreboardName() + " menu: " + player.menuTitle().getString());
        for (int i = 0; i < player.containerMenu.slots.size(); i++) {
            Slot slot = player.containerMenu.slots.get(i);
            if (!slot.getItem().isEmpty()) System.out.println("  " + i + ": " + describe(slot.getItem()));
        }
    }

    private static void printInventory(ServerPlayer player) {
        System.out.println(player.getScoreboardName() + ": health " + player.getHealth()
                + ", food " + player.getFoodData().getFoodLevel() + ", saturation " + player.getFoodData().getSaturationLevel()
                + ", xp " + player.experienceLevel + " (" + player.experienceProgress + "), " + player.gameMode()
                + ", effects " + player.getActiveEffects().stream()
                        .map(effect -> effect.effect() + " " + effect.duration() / 20 + "s").collect(Collectors.toList())
                + ", selected slot " + player.getInventory().getSelectedSlot());
        for (int i = 0; i < 41; i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (!stack.isEmpty()) System.out.println("  " + i + ": " + describe(stack));
        }
    }

    private static String describe(ItemStack stack) {
        ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
        return stack.getCount() + " x " + stack.getHoverName().getString() + (enchantments.keySet().isEmpty() ? ""
                : enchantments.keySet().stream().map(e -> Enchantment.getFullname(e, enchantments.getLevel(e)).getString())
                        .collect(Collectors.joining(", ", " [", "]")));
    }
}
