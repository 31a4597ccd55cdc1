/*
 * Registers the player-facing duel commands and forwards each one to the duel manager, which
 * decides the outcome and the returned command result. /challenge takes a target player and a kit
 * word. Its accept and deny branches, and the root-level /accept and /deny aliases, all act on the
 * player who runs them. Kit names are only suggested here and never checked.
 */
package com.lorrora.command;

import com.lorrora.duel.DuelManager;
import com.lorrora.kit.KitManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;

/**
 * Duel-flow commands available to every player:
 *   /challenge <player> <kit>   — open an invite
 *   /challenge accept | deny    — answer an open invite
 *   /accept | /deny             — shortcuts for answering an invite
 */
public final class ChallengeCommands {
    /**
     * Reads the kit names on every suggestion request, so kits created or deleted after startup
     * show up without registering again.
     */
    private static final SuggestionProvider<CommandSourceStack> KIT_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.suggest(KitManager.names(), builder);

    private ChallengeCommands() {
    }

    public static void register() {
        // The callback runs each time the server builds its command dispatcher, so all three roots
        // are registered together.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(Commands.literal("challenge")
                    .then(Commands.argument("player", EntityArgument.player())
                            .then(Commands.argument("kit", StringArgumentType.word())
                                    .suggests(KIT_SUGGESTIONS)
                                    .executes(ctx -> challenge(ctx,
                                            EntityArgument.getPlayer(ctx, "player"),
                                            StringArgumentType.getString(ctx, "kit")))))
                    .then(Commands.literal("accept")
                            .executes(ctx -> accept(ctx.getSource().getPlayerOrException())))
                    .then(Commands.literal("deny")
                            .executes(ctx -> deny(ctx.getSource().getPlayerOrException()))));

            // These aliases call the same handlers as /challenge accept and /challenge deny.
            dispatcher.register(Commands.literal("accept")
                    .executes(ctx -> accept(ctx.getSource().getPlayerOrException())));

            dispatcher.register(Commands.literal("deny")
                    .executes(ctx -> deny(ctx.getSource().getPlayerOrException())));
        });
    }

    private static int challenge(CommandContext<CommandSourceStack> ctx, ServerPlayer target, String kitName)
            throws CommandSyntaxException {
        // Throws a command syntax exception when the sender is not a player, such as the console,
        // so no challenge is sent.
        ServerPlayer challenger = ctx.getSource().getPlayerOrException();
        return DuelManager.sendChallenge(challenger, target, kitName);
    }

    private static int accept(ServerPlayer player) {
        return DuelManager.accept(player);
    }

    private static int deny(ServerPlayer player) {
        return DuelManager.deny(player);
    }
}
