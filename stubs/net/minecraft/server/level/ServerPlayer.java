// Stand-in for Minecraft's ServerPlayer: the one player, with a position, a rotation and a level.
// Its system messages go to the client's chat.
package net.minecraft.server.level;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.FloatBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.level.Level;

public class ServerPlayer {
    private final NameAndId nameAndId;
    private ServerLevel level;
    private double x, y, z;
    private float yRot, xRot;

    public ServerPlayer(ServerLevel level, NameAndId nameAndId, double x, double y, double z) {
        this.nameAndId = nameAndId;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return nameAndId.id();
    }

    public NameAndId nameAndId() {
        return nameAndId;
    }

    public Level level() {
        return level;
    }

    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().gui.getChat().add(message.getString());
    }

    /** The mod passes no relative flags, so the place and rotation are absolute. */
    public void teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives,
                           float yRot, float xRot, boolean resetCamera) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.xRot = xRot;
    }

    /** The player's saved data: Pos, Rotation and Dimension. */
    public CompoundBinaryTag save() {
        return CompoundBinaryTag.builder()
                .put("Pos", ListBinaryTag.from(List.of(DoubleBinaryTag.doubleBinaryTag(x),
                        DoubleBinaryTag.doubleBinaryTag(y), DoubleBinaryTag.doubleBinaryTag(z))))
                .put("Rotation", ListBinaryTag.from(List.of(FloatBinaryTag.floatBinaryTag(yRot),
                        FloatBinaryTag.floatBinaryTag(xRot))))
                .putString("Dimension", level.dimension().identifier().toString())
                .build();
    }
}
