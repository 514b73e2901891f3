/*
 * Defines the wire protocol between the client screens and the server: integer action codes and
 * four payload records, each with a namespaced type id and a stream codec. Two server-to-client
 * payloads open menus, and a third makes the client leave. BackupActionPayload carries one action
 * code plus a string argument from client to server. Each decoder reads fields in exactly the
 * order its encoder writes them.
 */
package com.talvarel;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class TalvaRelNetworking {
    /**
     * Sent as var-ints. The server's switch matches on these values and answers any other number
     * with an unknown-action message.
     */
    public static final int ACTION_CREATE_BACKUP = 0;
    public static final int ACTION_OPEN_RESTORE  = 1;
    public static final int ACTION_TOGGLE_AUTO   = 2;
    public static final int ACTION_RESTORE_BACKUP = 3;
    public static final int ACTION_OPEN_MAIN     = 4;
    public static final int ACTION_DELETE_BACKUP = 5;
    public static final int ACTION_CYCLE_MAX     = 6;
    public static final int ACTION_RENAME_BACKUP = 7; // backupFileName = "oldName::newCustom"

    private TalvaRelNetworking() {}

    /**
     * A maxBackups of 0 is shown as unlimited on the screens.
     */
    public record OpenBackupMenuPayload(boolean automaticBackupsEnabled, int maxBackups) implements CustomPacketPayload {
        public static final Type<OpenBackupMenuPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath(TalvaRelMod.MOD_ID, "open_menu"));
        public static final StreamCodec<FriendlyByteBuf, OpenBackupMenuPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeBoolean(payload.automaticBackupsEnabled());
                    buf.writeVarInt(payload.maxBackups());
                },
                buf -> new OpenBackupMenuPayload(buf.readBoolean(), buf.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    public record OpenRestoreMenuPayload(List<String> backups, int maxBackups) implements CustomPacketPayload {
        public static final Type<OpenRestoreMenuPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath(TalvaRelMod.MOD_ID, "open_restore"));
        public static final StreamCodec<FriendlyByteBuf, OpenRestoreMenuPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    // The list is length-prefixed: a count, then each name, then the limit last,
                    // so the reader knows how many strings to read before the limit.
                    buf.writeVarInt(payload.backups().size());
                    for (String b : payload.backups()) buf.writeUtf(b);
                    buf.writeVarInt(payload.maxBackups());
                },
                buf -> {
                    int size = buf.readVarInt();
                    List<String> list = new ArrayList<>(size);
                    for (int i = 0; i < size; i++) list.add(buf.readUtf());
                    // The decoded list is handed over as an immutable copy.
                    return new OpenRestoreMenuPayload(List.copyOf(list), buf.readVarInt());
                });
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Tells the client to leave to the title screen.
     */
    public record LeaveForRestorePayload(String message) implements CustomPacketPayload {
        public static final Type<LeaveForRestorePayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath(TalvaRelMod.MOD_ID, "leave_for_restore"));
        public static final StreamCodec<FriendlyByteBuf, LeaveForRestorePayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> buf.writeUtf(payload.message()),
                buf -> new LeaveForRestorePayload(buf.readUtf()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * backupFileName is empty for actions that name no backup, and for renames it holds
     * "old::new".
     */
    public record BackupActionPayload(int action, String backupFileName) implements CustomPacketPayload {
        public static final Type<BackupActionPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath(TalvaRelMod.MOD_ID, "backup_action"));
        public static final StreamCodec<FriendlyByteBuf, BackupActionPayload> STREAM_CODEC = StreamCodec.of(
                (buf, payload) -> {
                    buf.writeVarInt(payload.action());
                    buf.writeUtf(payload.backupFileName());
                },
                buf -> new BackupActionPayload(buf.readVarInt(), buf.readUtf()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
