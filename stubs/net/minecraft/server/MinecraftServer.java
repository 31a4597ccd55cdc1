// Stand-in for Minecraft's server: loads the mod, starts, ticks, lets players join and quit, runs commands, stops.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.enchantment.Enchantments;

public class MinecraftServer {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
        @Override
        @SuppressWarnings("unchecked")
        public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
            // Only the enchantment registry exists here, and looking up any other one throws,
            // while Minecraft's server holds every registry.
            if (!key.equals(Registries.ENCHANTMENT)) throw new IllegalStateException("Missing registry: " + key.location());
            return (Registry<T>) Enchantments.REGISTRY;
        }
    };

    private final ServerLevel overworld = new ServerLevel(this);
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    /** Saved player data: a player who quit comes back as they left. */
    private final Map<String, ServerPlayer> savedPlayers = new HashMap<>();
    /** Every line the console received, in order. */
    public final List<String> received = new ArrayList<>();

    /** Sets the game folder and loads the mods (once per process). */
    public MinecraftServer(Path gameDir) {
        FabricLoader.getInstance().setGameDir(gameDir);
        FabricLoader.getInstance().loadMods();
    }

    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, REGISTRIES, Commands.CommandSelection.DEDICATED);
    }

    /** SERVER_STOPPING, then every player quits. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        // The list is copied first so that quit can remove each player without breaking the
        // iteration.
        List.copyOf(playerList.getPlayers()).forEach(this::quit);
    }

    /**
     * Only END_SERVER_TICK fires; Minecraft's tick also fires START_SERVER_TICK and runs the
     * levels.
     */
    public void tick() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public ServerPlayer join(String name, boolean op) {
        // A returning player gets the very same object back, with inventory and effects intact,
        // where Minecraft builds a new player from saved data.
        ServerPlayer player = savedPlayers.containsKey(name) ? savedPlayers.remove(name) : new ServerPlayer(this, name);
        player.setOp(op);
        playerList.getPlayers().add(player);
        System.out.println("[server] " + name + " joined");
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, player.connection, this);
        return player;
    }

    /** DISCONNECT fires, the open menu is closed, the player leaves the list and their data is saved. */
    public void quit(ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, this);
        player.closeContainer();
        playerList.getPlayers().remove(player);
        savedPlayers.put(player.getScoreboardName(), player);
        System.out.println("[server] " + player.getScoreboardName() + " left");
    }

    /** Runs a command line (with or without its slash); a syntax error is shown to the source. */
    public int runCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()).withStyle(ChatFormatting.RED));
            return 0;
        }
    }

    public List<String> suggest(CommandSourceStack source, String partialCommand) {
        return dispatcher.suggest(partialCommand.startsWith("/") ? partialCommand.substring(1) : partialCommand, source);
    }

    /** The console: moderator permissions and no player. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, null, new Permissions(4));
    }

    public void sendSystemMessage(Component message) {
        received.add(message.getString());
        System.out.println("console: " + message.getString());
    }

    public HolderLookup.Provider registryAccess() {
        return REGISTRIES;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerLevel overworld() {
        return overworld;
    }
}
