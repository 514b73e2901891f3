/*
 * Client side of the backup screens. It listens for three server payloads and turns each into a
 * screen change on the client thread, and it sends button actions back to the server. The menu
 * payloads build fresh screens from their values, while the leave payload disconnects and then
 * shows its message.
 */
package com.talvarel;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

@Environment(EnvType.CLIENT)
public final class TalvaRelClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(
                TalvaRelNetworking.OpenBackupMenuPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().gui.setScreen(new BackupButtonScreen(payload.automaticBackupsEnabled(), payload.maxBackups()))));

        ClientPlayNetworking.registerGlobalReceiver(
                TalvaRelNetworking.OpenRestoreMenuPayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        context.client().gui.setScreen(new BackupRestoreScreen(payload.backups(), payload.maxBackups()))));

        ClientPlayNetworking.registerGlobalReceiver(
                TalvaRelNetworking.LeaveForRestorePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        scheduleLeaveToTitle(context.client(), payload.message())));
    }

    /**
     * The message screen is set after disconnecting, so it replaces the title screen that
     * leaveToTitle passes to disconnect.
     */
    private static void scheduleLeaveToTitle(Minecraft client, String message) {
        // Defer the disconnect by two further client tasks; once left, show the message.
        client.execute(() -> client.execute(() -> {
            LeaveHelper.leaveToTitle(client);
            client.gui.setScreen(new RestoreLeaveScreen(message));
        }));
    }

    public static void sendAction(int action, String backupFileName) {
        // Without a connection the action is dropped. A null file name is sent as an empty string,
        // so the codec always has a string to write.
        if (Minecraft.getInstance().getConnection() != null)
            ClientPlayNetworking.send(new TalvaRelNetworking.BackupActionPayload(action, backupFileName == null ? "" : backupFileName));
    }
}
