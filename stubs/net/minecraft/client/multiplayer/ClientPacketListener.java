// Stand-in for Minecraft's ClientPacketListener: the client's connection to the integrated server
// and its player.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public record ClientPacketListener(MinecraftServer server, ServerPlayer player) {
}
