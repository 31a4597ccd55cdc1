// Stand-in for Minecraft's Commands: builders for command literals and arguments.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

public final class Commands {
    private Commands() {
    }

    public static ArgumentBuilder<CommandSourceStack> literal(String name) {
        return ArgumentBuilder.literal(name);
    }

    public static ArgumentBuilder<CommandSourceStack> argument(String name, ArgumentType<?> type) {
        return ArgumentBuilder.argument(name, type);
    }

    public enum CommandSelection {
        /**
         * Only DEDICATED here; Minecraft also has ALL and INTEGRATED.
         */
        DEDICATED
    }
}
