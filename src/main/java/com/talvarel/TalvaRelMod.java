/*
 * Server side of the backup feature. At startup it loads the config, registers the four payload
 * codecs and routes each client action code to BackupManager or BackupConfig after a permission
 * check, often answering with a fresh menu payload. A tick handler makes an automatic backup every
 * 12000 ticks while that is enabled. Restores span the server lifecycle: a request schedules one,
 * a non-daemon thread calls restorePendingBackup after the server stops, and the next server start
 * waits for that thread and then calls it again.
 */
package com.talvarel;

import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TalvaRelMod implements ModInitializer {
    public static final String MOD_ID = "talvarel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * 20 ticks per second times 60 times 10, which is ten minutes at the normal tick rate.
     */
    private static final long BACKUP_INTERVAL_TICKS = 20L * 60L * 10L;

    private BackupConfig config;
    private BackupManager backupManager;
    /**
     * Set by the stop handler and read by the start handler. Volatile makes the new thread
     * reference visible to whichever thread runs the start handler.
     */
    private volatile Thread restoreThread;
    /**
     * Tick count at which the next automatic backup is due, compared against the server's own tick
     * counter.
     */
    private long nextBackupTick = BACKUP_INTERVAL_TICKS;

    @Override
    public void onInitialize() {
        this.config = BackupConfig.load();
        this.backupManager = new BackupManager(config);

        // Each payload must be registered with its codec before either side can send it. The three
        // menu and leave payloads are clientbound, and the button action payload is serverbound.
        PayloadTypeRegistry.clientboundPlay().register(
                TalvaRelNetworking.OpenBackupMenuPayload.TYPE,
                TalvaRelNetworking.OpenBackupMenuPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                TalvaRelNetworking.OpenRestoreMenuPayload.TYPE,
                TalvaRelNetworking.OpenRestoreMenuPayload.STREAM_CODEC);
        PayloadTypeRegistry.clientboundPlay().register(
                TalvaRelNetworking.LeaveForRestorePayload.TYPE,
                TalvaRelNetworking.LeaveForRestorePayload.STREAM_CODEC);
        PayloadTypeRegistry.serverboundPlay().register(
                TalvaRelNetworking.BackupActionPayload.TYPE,
                TalvaRelNetworking.BackupActionPayload.STREAM_CODEC);

        ServerPlayNetworking.registerGlobalReceiver(
                TalvaRelNetworking.BackupActionPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    // Only the singleplayer host or an operator may act; anyone else gets a
                    // message and the action is ignored.
                    if (!context.server().isSingleplayerOwner(player.nameAndId())
                            && !context.server().getPlayerList().isOp(player.nameAndId())) {
                        player.sendSystemMessage(Component.literal("[Backup] Only the world's owner or an operator can do that."));
                        return;
                    }
                    // Any failure inside an action is caught, logged and reported to the player,
                    // so it does not escape the receiver.
                    try {
                        switch (payload.action()) {
                            case TalvaRelNetworking.ACTION_CREATE_BACKUP ->
                                    backupManager.createBackup(context.server(), player, "manual");
                            case TalvaRelNetworking.ACTION_OPEN_RESTORE ->
                                    openRestoreMenu(player);
                            case TalvaRelNetworking.ACTION_TOGGLE_AUTO -> {
                                config.toggleAutomaticBackups();
                                player.sendSystemMessage(Component.literal("[Backup] Automatic: "
                                        + (config.isAutomaticBackupsEnabled() ? "ON" : "OFF")));
                            }
                            case TalvaRelNetworking.ACTION_RESTORE_BACKUP ->
                                    backupManager.scheduleRestoreByFileName(context.server(), player, payload.backupFileName());
                            case TalvaRelNetworking.ACTION_OPEN_MAIN ->
                                    openBackupMenu(player);
                            // After a delete the list is sent again, so the open client screen
                            // shows the change.
                            case TalvaRelNetworking.ACTION_DELETE_BACKUP -> {
                                backupManager.deleteBackup(context.server(), player, payload.backupFileName());
                                openRestoreMenu(player); // refresh list
                            }
                            case TalvaRelNetworking.ACTION_CYCLE_MAX -> {
                                config.cycleMaxBackups();
                                // 0 stands for no limit, matching the label on the client screen.
                                String m = config.getMaxBackups() == 0 ? "unlimited" : String.valueOf(config.getMaxBackups());
                                player.sendSystemMessage(Component.literal("[Backup] Max backups: " + m));
                                openRestoreMenu(player);
                            }
                            case TalvaRelNetworking.ACTION_RENAME_BACKUP -> {
                                String raw = payload.backupFileName();
                                String oldN = raw, newN = raw;
                                // Splits at the first "::", so "a.zip::trip" gives old "a.zip" and
                                // new "trip". Without a separator, both names are the whole
                                // string.
                                int sep = raw.indexOf("::");
                                if (sep >= 0) { oldN = raw.substring(0, sep); newN = raw.substring(sep + 2); }
                                backupManager.renameBackup(context.server(), player, oldN, newN);
                                openRestoreMenu(player);
                            }
                            default ->
                                    player.sendSystemMessage(Component.literal("[Backup] Unknown action."));
                        }
                    } catch (Throwable t) {
                        LOGGER.error("Action error", t);
                        player.sendSystemMessage(Component.literal("[Backup] Error – check log."));
                    }
                });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(this::tickServer);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> backupManager.shutdown());

        // SERVER_STOPPED: apply any pending restore in a background thread, which the process waits for.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            LOGGER.info("SERVER_STOPPED – applying pending restore...");
            // A non-daemon thread keeps the JVM running until it finishes, so the restore is not
            // cut off when the process would otherwise exit.
            restoreThread = new Thread(() -> {
                try {
                    backupManager.restorePendingBackup(server);
                } catch (Throwable t) {
                    LOGGER.error("Background restore failed", t);
                }
            }, "better-backup-restore");
            restoreThread.setDaemon(false);
            restoreThread.start();
        });

        // SERVER_STARTING: wait up to 30 s for the background restore to finish before loading the world.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // Each server counts its ticks from 0, so the next automatic backup is counted anew.
            nextBackupTick = BACKUP_INTERVAL_TICKS;
            // Waits at most 30 seconds, and an interrupt also ends the wait. Startup continues
            // either way.
            if (restoreThread != null && restoreThread.isAlive()) {
                try { restoreThread.join(30_000); } catch (InterruptedException ignored) {}
            }
            // Apply any restore that is still pending
            backupManager.restorePendingBackup(server);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // Runs the join handling as a later server task instead of inside the join event
            // itself.
            server.execute(() -> backupManager.onPlayerJoin(handler.getPlayer()));
        });

        LOGGER.info("Better Backup 2.0.0 for 26.1 loaded. Auto={}, max={}",
                config.isAutomaticBackupsEnabled() ? "ON" : "OFF",
                config.getMaxBackups() == 0 ? "unlimited" : config.getMaxBackups());
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // /backup with no arguments opens the main menu. getPlayerOrException makes the command
        // fail when the source is not a player, such as the console.
        dispatcher.register(Commands.literal("backup")
                .executes(context -> {
                    openBackupMenu(context.getSource().getPlayerOrException());
                    return 1;
                }));
    }

    private void openBackupMenu(ServerPlayer player) {
        ServerPlayNetworking.send(player, new TalvaRelNetworking.OpenBackupMenuPayload(
                config.isAutomaticBackupsEnabled(), config.getMaxBackups()));
    }

    private void openRestoreMenu(ServerPlayer player) {
        // Only file names are sent, not full paths, and the client sends these names back to pick
        // a backup.
        List<String> backups = backupManager.listBackups(player.level().getServer()).stream()
                .map(path -> path.getFileName().toString())
                .toList();
        ServerPlayNetworking.send(player, new TalvaRelNetworking.OpenRestoreMenuPayload(backups, config.getMaxBackups()));
    }

    private void tickServer(MinecraftServer server) {
        // While automatic backups are off, the deadline keeps moving forward. After they are
        // turned back on, the first one comes about a full interval later instead of right away.
        if (!config.isAutomaticBackupsEnabled()) {
            nextBackupTick = server.getTickCount() + BACKUP_INTERVAL_TICKS;
            return;
        }
        if (server.getTickCount() >= nextBackupTick) {
            // The deadline is reset before the backup runs, so a failed backup waits a full
            // interval instead of retrying on every tick.
            nextBackupTick = server.getTickCount() + BACKUP_INTERVAL_TICKS;
            // The broadcast happens only when createBackup returns true.
            if (backupManager.createBackup(server, null, "automatic")) {
                server.getPlayerList().broadcastSystemMessage(Component.literal("[Backup] Automatic backup finished."), false);
            }
        }
    }
}
