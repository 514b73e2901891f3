// Stand-in for Minecraft's CommandBuildContext: the mod takes it and does not use it.
package net.minecraft.commands;

public interface CommandBuildContext {
}
