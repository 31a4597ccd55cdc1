/*
 * Registers the /kit command tree for managing duel kits and checks each request before it reaches
 * the kit store. Create, edit and delete must come from a player. They first pass a permission
 * gate read from the live config, then a name or lookup check, and edit and delete also require
 * the player to own the kit. Create and edit open the kit editor menu instead of changing kits
 * directly, while delete removes the kit at once. List works from any command source.
 */
package com.lorrora.command;

import com.lorrora.DuelConfig;
import com.lorrora.kit.Kit;
import com.lorrora.kit.KitEditorMenu;
import com.lorrora.kit.KitManager;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Kit management:
 *   /kit create <name>  — create a kit in the kit editor
 *   /kit edit <name>    — edit a kit (owner only)
 *   /kit delete <name>  — delete a kit (owner only)
 *   /kit list           — list existing kits
 */
public final class KitCommands {
    /**
     * Suggestions are read from the kit store on each request. They only help with typing, so
     * delete and edit still check that the name exists.
     */
    private static final SuggestionProvider<CommandSourceStack> KIT_SUGGESTIONS =
            (context, builder) -> SharedSuggestionProvider.suggest(KitManager.names(), builder);

    private KitCommands() {
    }

    public static void register() {
        // Create offers no suggestions because its name must be new. Every name argument is a
        // single unquoted word.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(
                Commands.literal("kit")
                        .then(Commands.literal("create")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> create(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("list")
                                .executes(ctx -> list(ctx.getSource())))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(KIT_SUGGESTIONS)
                                        .executes(ctx -> delete(ctx, StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("edit")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .suggests(KIT_SUGGESTIONS)
                                        .executes(ctx -> edit(ctx, StringArgumentType.getString(ctx, "name")))))));
    }

    /**
     * With kitsOpsOnly false every sender passes; otherwise the source needs the moderator
     * permission level. The config is read on each call, so a setting replaced by a reload applies
     * immediately.
     */
    private static boolean canManageKits(CommandSourceStack source) {
        return !DuelConfig.get().kitsOpsOnly
                || source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR);
    }

    private static int create(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        // Resolving the player first means console use fails with a syntax exception before any
        // check runs.
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        if (!canManageKits(ctx.getSource())) {
            player.sendSystemMessage(Component.literal("Only server operators can create kits.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Name validity is checked before the lookup, so a malformed name never reaches the store.
        if (!KitManager.isValidName(name)) {
            player.sendSystemMessage(Component.literal(
                    "Invalid kit name (max 32 characters: letters, digits, _ and -).").withStyle(ChatFormatting.RED));
            return 0;
        }
        // A duplicate name is refused rather than overwritten, and the message points to /kit edit
        // instead.
        if (KitManager.get(name) != null) {
            player.sendSystemMessage(Component.literal(
                    "Kit \"" + name + "\" already exists. Use /kit edit " + name + ".").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Nothing is stored here. The editor opens empty with the chosen name, and the factory
        // builds the menu when the screen is opened.
        player.openMenu(new SimpleMenuProvider(
                (syncId, inventory, p) -> KitEditorMenu.openEmpty(syncId, inventory, name),
                Component.literal("Create Kit: " + name)));
        return 1;
    }

    private static int list(CommandSourceStack source) {
        Collection<Kit> kits = KitManager.all();
        // An empty store returns 0. The false argument keeps the reply from being broadcast to
        // other operators.
        if (kits.isEmpty()) {
            source.sendSuccess(() -> Component.literal("No kits yet. Create one with /kit create <name>.")
                    .withStyle(ChatFormatting.YELLOW), false);
            return 0;
        }

        // Entries are joined with commas in the store's iteration order, and an owner suffix is
        // added only when the owner name is present. Example: a kit sword with no owner and a kit
        // bow owned by Kai give "sword, bow (by Kai)".
        StringBuilder builder = new StringBuilder();
        for (Kit kit : kits) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(kit.name());
            if (kit.ownerName() != null && !kit.ownerName().isEmpty()) {
                builder.append(" (by ").append(kit.ownerName()).append(")");
            }
        }

        // The text is built once, outside the message supplier.
        String text = builder.toString();
        source.sendSuccess(() -> Component.literal("Kits (" + kits.size() + "): " + text)
                .withStyle(ChatFormatting.GREEN), false);
        // The result is the kit count, so listing 2 kits returns 2.
        return kits.size();
    }

    private static int delete(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        if (!canManageKits(ctx.getSource())) {
            player.sendSystemMessage(Component.literal("Only server operators can delete kits.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // Existence is checked before ownership because the owner check needs the kit record.
        Kit kit = KitManager.get(name);
        if (kit == null) {
            player.sendSystemMessage(Component.literal(
                    "Kit \"" + name + "\" does not exist. See /kit list.").withStyle(ChatFormatting.RED));
            return 0;
        }
        // Passing the permission gate is not enough: only the kit's owner, as decided by the kit
        // manager, may delete it.
        if (!KitManager.isOwner(kit, player)) {
            player.sendSystemMessage(Component.literal(
                    "Only " + ownerText(kit) + " can delete this kit.").withStyle(ChatFormatting.RED));
            return 0;
        }

        KitManager.delete(name);
        player.sendSystemMessage(Component.literal("Deleted kit \"" + name + "\".").withStyle(ChatFormatting.GREEN));
        return 1;
    }

    private static int edit(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();

        if (!canManageKits(ctx.getSource())) {
            player.sendSystemMessage(Component.literal("Only server operators can edit kits.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // The lookup and owner checks match delete and run in the same order.
        Kit kit = KitManager.get(name);
        if (kit == null) {
            player.sendSystemMessage(Component.literal(
                    "Kit \"" + name + "\" does not exist. See /kit list.").withStyle(ChatFormatting.RED));
            return 0;
        }
        if (!KitManager.isOwner(kit, player)) {
            player.sendSystemMessage(Component.literal(
                    "Only " + ownerText(kit) + " can edit this kit.").withStyle(ChatFormatting.RED));
            return 0;
        }

        // The looked-up kit is captured by the menu factory, so the editor starts from that kit's
        // record.
        player.openMenu(new SimpleMenuProvider(
                (syncId, inventory, p) -> KitEditorMenu.open(syncId, inventory, kit),
                Component.literal("Edit Kit: " + kit.name())));
        return 1;
    }

    /**
     * Falls back to a generic phrase when the owner name is null or empty, so the denial messages
     * always name someone.
     */
    private static String ownerText(Kit kit) {
        return kit.ownerName() != null && !kit.ownerName().isEmpty() ? kit.ownerName() : "the kit owner";
    }
}
