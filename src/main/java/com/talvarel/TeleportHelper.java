/*
 * Moves a joining player to a saved position. The saved dimension id is resolved to a server
 * level, falling back to the player's current level. The player is then teleported with the saved
 * rotation and told the rounded coordinates. Any failure is caught and printed to stderr so the
 * join continues.
 */
package com.talvarel;

import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Teleports a joining player to a saved position.
 */
public final class TeleportHelper {

    private TeleportHelper() {
    }

    public static void onJoin(ServerPlayer player, BackupManager.PendingTeleport tp) {
        if (player == null || tp == null) {
            return;
        }
        try {
            // An unparseable dimension id makes Identifier.parse throw, which the catch handles;
            // an unknown but valid id gives null.
            ServerLevel targetLevel = player.level().getServer()
                    .getLevel(ResourceKey.create(
                            Registries.DIMENSION,
                            Identifier.parse(tp.dimension())));
            // Fall back to the player's current level if the saved dimension is unknown
            if (targetLevel == null && player.level() instanceof ServerLevel sl) {
                targetLevel = sl;
            }
            if (targetLevel == null) {
                return;
            }
            // An empty relative-flag set means x, y and z, yaw and pitch are all absolute.
            player.teleportTo(targetLevel, tp.x(), tp.y(), tp.z(), Set.of(), tp.yaw(), tp.pitch(), false);
            // %.0f rounds each coordinate, so 12.6 prints as 13.
            player.sendSystemMessage(Component.literal(
                    String.format("[Backup] Restored position: %.0f %.0f %.0f", tp.x(), tp.y(), tp.z())));
        } catch (Throwable t) {
            System.err.println("[TalvaRel] teleport on join failed: " + t);
        }
    }
}
