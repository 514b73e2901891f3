// Stand-in for Minecraft's PlayerList: the players in the world; saveAll writes
// playerdata/<uuid>.dat as gzip NBT.
package net.minecraft.server.players;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** The stand-in world keeps no operator list and allows no cheats, so no player is an operator. */
    public boolean isOp(NameAndId player) {
        return false;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        players.forEach(player -> player.sendSystemMessage(message));
    }

    public void saveAll() {
        for (ServerPlayer player : players) {
            try {
                NbtIo.writeCompressed(new CompoundTag(player.save()), server.getWorldPath(LevelResource.ROOT)
                        .resolve("playerdata").resolve(player.getUUID() + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }
}
