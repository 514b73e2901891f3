// Stand-in for Minecraft's Commands: builds command literals.
package net.minecraft.commands;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

public class Commands {
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public enum CommandSelection {
        INTEGRATED
    }
}
