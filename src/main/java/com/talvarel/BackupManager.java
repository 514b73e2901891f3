/*
 * Backs up, lists, renames, deletes and restores zip copies of the running world, and carries the
 * player's saved position across a restore. A backup saves the world, copies the folder to a
 * temporary snapshot, zips that snapshot into a numbered file and then prunes old zips. A restore
 * is split in two: scheduleRestore records the chosen zip, target folder and position in a
 * properties file and asks players to leave, and restorePendingBackup later reads that file, wipes
 * the world folder and unzips into it. The position it restores is kept in memory until the next
 * player join consumes it.
 */
package com.talvarel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BackupManager {

    private static final Logger LOGGER = LoggerFactory.getLogger(TalvaRelMod.MOD_ID);
    private static final DateTimeFormatter FILE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyMMdd-HHmmss");

    /**
     * Supplies the pruning limit read by pruneOldBackups.
     */
    private final BackupConfig config;
    /**
     * Lives in the loader's config directory rather than in the world folder, so the restore
     * request survives clearWorldFolder wiping the world.
     */
    private final Path pendingRestorePath = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("better-backup-restore.properties");

    /**
     * Shared guard that lets only one createBackup run at a time; it is reset in createBackup's
     * finally block, whether the backup succeeds or fails.
     */
    private final AtomicBoolean backupRunning = new AtomicBoolean(false);
    /**
     * Position parsed during a restore, handed to the first player who joins afterwards and then
     * cleared.
     */
    private final AtomicReference<PendingTeleport> pendingTeleport = new AtomicReference<>(null);

    public BackupManager(BackupConfig config) {
        this.config = config;
    }

    /** True when the zip was made. */
    public boolean createBackup(MinecraftServer server, ServerPlayer player, String reason) {
        // compareAndSet sets the flag and succeeds for only one caller, so a second request made
        // while a backup runs is turned away without touching the flag.
        if (!backupRunning.compareAndSet(false, true)) {
            send(player, "[Backup] A backup is already running.");
            return false;
        }

        try {
            Path worldPath = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            // sanitize lowercases the level name and maps runs of other characters to "_", for
            // example "My World!" becomes "my_world_". That result names the folder under
            // backups/.
            String worldName = sanitize(server.getWorldData().getLevelName());
            Path backupFolder = getBackupFolder(worldName);

            // find next backup number
            String safeWorld = worldName == null ? "world" : worldName.trim().replaceAll("[^a-zA-Z0-9]+", "_").replaceAll("^_+|_+$", "");
            // The file prefix strips the name further: "my_world_" loses its trailing underscore
            // and becomes "my_world". A name with no letters or digits falls back to "world".
            if (safeWorld.isBlank()) safeWorld = "world";

            // The next number is one above the highest number found, so gaps are not reused. For
            // example, my_world_backup_1.zip and my_world_backup_3.zip give 4. Matching ignores
            // case, so "MY_WORLD_BACKUP_2.ZIP" also counts as 2, and "my_world_backup_old.zip"
            // fails to parse and is skipped. If the folder does not exist yet, Files.list throws,
            // the error is ignored and numbering starts at 1.
            int nextNum = 1;
            try (Stream<Path> existing = Files.list(backupFolder)) {
                String prefix = safeWorld + "_backup_";
                for (Path ep : existing.toList()) {
                    String fn = ep.getFileName().toString();
                    if (!fn.toLowerCase(Locale.ROOT).endsWith(".zip")) continue;
                    if (!fn.regionMatches(true, 0, prefix, 0, prefix.length())) continue;
                    try {
                        int v = Integer.parseInt(fn.substring(prefix.length(), fn.length() - 4).trim());
                        if (v >= nextNum) nextNum = v + 1;
                    } catch (NumberFormatException ignored) {}
                }
            } catch (IOException ignored) {}

            Path zipPath = backupFolder.resolve(safeWorld + "_backup_" + nextNum + ".zip");
            // Steps past any file that already holds the chosen name, so an existing zip is never
            // overwritten.
            while (Files.exists(zipPath)) {
                nextNum++;
                zipPath = backupFolder.resolve(safeWorld + "_backup_" + nextNum + ".zip");
            }

            send(player, "[Backup] Saving world...");
            // Saves the world both before and after the explicit player save, so chunks and player
            // files on disk match before the folder is copied. The short pause that follows gives
            // the saves time to finish writing.
            server.saveEverything(false, true, true);
            try { server.getPlayerList().saveAll(); } catch (Exception e) { LOGGER.warn("Could not force-save players", e); }
            server.saveEverything(false, true, true);
            try { Thread.sleep(250L); } catch (InterruptedException ignored) {}

            send(player, "[Backup] Creating ZIP (game may freeze briefly)...");
            Files.createDirectories(backupFolder);
            // Creates the zip first and prunes only afterwards, so the new zip counts toward the
            // limit and pruning never removes it.
            zipWorld(worldPath, zipPath);
            pruneOldBackups(backupFolder);

            LOGGER.info("Backup created: {}", zipPath);
            send(player, "[Backup] Done: " + zipPath.getFileName());
            return true;
        } catch (Throwable t) {
            LOGGER.error("Could not create backup", t);
            send(player, "[Backup] Failed. Check the log. The world was not damaged.");
            return false;
        } finally {
            backupRunning.set(false);
        }
    }

    /**
     * Lists every .zip in the world's backup folder, whatever its name, with the newest first by
     * modification time. A file whose time cannot be read counts as 0 and sorts last. A missing
     * folder or a listing error gives an empty list.
     */
    public List<Path> listBackups(MinecraftServer server) {
        String worldName = sanitize(server.getWorldData().getLevelName());
        Path folder = getBackupFolder(worldName);
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> stream = Files.list(folder)) {
            return stream.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                    .sorted(Comparator.comparing(this::getLastModified).reversed())
                    .toList();
        } catch (IOException e) {
            LOGGER.warn("Could not list backups", e);
            return List.of();
        }
    }

    public void deleteBackup(MinecraftServer server, ServerPlayer player, String fileName) {
        // The name must equal the file name of a listed zip exactly. A name containing path parts
        // or "..", or a file that is not a .zip, matches nothing and is reported as gone.
        Path target = listBackups(server).stream()
                .filter(p -> p.getFileName().toString().equals(fileName))
                .findFirst().orElse(null);
        if (target == null) {
            send(player, "[Backup] That backup no longer exists.");
            return;
        }
        try {
            Files.deleteIfExists(target);
            send(player, "[Backup] Deleted: " + fileName);
        } catch (IOException e) {
            LOGGER.warn("Delete failed", e);
            send(player, "[Backup] Could not delete backup.");
        }
    }

    public void renameBackup(MinecraftServer server, ServerPlayer player, String oldName, String newName) {
        if (oldName == null || newName == null || oldName.isBlank() || newName.isBlank()) {
            send(player, "[Backup] Invalid name.");
            return;
        }
        // Path separators and ".." are replaced before any other character, then anything outside
        // letters, digits, ".", "_" and "-" becomes "_". For example, "old/../name" becomes
        // "old___name", and ".zip" is then appended.
        String safe = newName.trim()
                .replace("\\", "_").replace("/", "_").replace("..", "_")
                .replaceAll("[^a-zA-Z0-9._\\-]+", "_");
        if (!safe.toLowerCase(Locale.ROOT).endsWith(".zip")) safe = safe + ".zip";
        if (safe.equals(oldName)) {
            send(player, "[Backup] Name unchanged.");
            return;
        }
        Path target = null;
        for (Path path : listBackups(server)) {
            if (path.getFileName().toString().equals(oldName)) {
                target = path;
                break;
            }
        }
        if (target == null) {
            send(player, "[Backup] That backup no longer exists.");
            return;
        }
        // The new file stays in the same folder as the old one, and an existing file is never
        // replaced.
        Path dest = target.getParent().resolve(safe);
        if (Files.exists(dest)) {
            send(player, "[Backup] A backup with that name already exists.");
            return;
        }
        try {
            Files.move(target, dest);
            send(player, "[Backup] Renamed to: " + safe);
            LOGGER.info("Renamed backup {} -> {}", oldName, safe);
        } catch (Exception e) {
            LOGGER.warn("Rename failed", e);
            send(player, "[Backup] Could not rename backup.");
        }
    }

    public void scheduleRestoreByFileName(MinecraftServer server, ServerPlayer player, String fileName) {
        Path path = listBackups(server).stream()
                .filter(p -> p.getFileName().toString().equals(fileName))
                .findFirst().orElse(null);
        if (path == null) {
            send(player, "[Backup] That backup no longer exists.");
            return;
        }
        scheduleRestore(server, player, path);
    }

    /**
     * Queues a restore rather than running it, because the world folder can only be replaced while
     * the world is not in use. Returns early, with nothing queued, if the zip is no longer a
     * regular file.
     */
    public void scheduleRestore(MinecraftServer server, ServerPlayer player, Path backupPath) {
        Path abs = backupPath.toAbsolutePath().normalize();
        if (!Files.isRegularFile(abs)) {
            send(player, "[Backup] That backup no longer exists.");
            return;
        }

        Path worldPath = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        String worldName = sanitize(server.getWorldData().getLevelName());

        Properties props = new Properties();
        props.setProperty("backup", abs.toString());
        props.setProperty("worldPath", worldPath.toString());
        props.setProperty("worldName", worldName);

        // The position is optional. If no player data or level.dat in the zip yields one, the tp
        // keys are left out, and restorePendingBackup then sets no teleport.
        PendingTeleport tp = extractPositionFromZip(abs);
        if (tp != null) {
            props.setProperty("tpX", Double.toString(tp.x()));
            props.setProperty("tpY", Double.toString(tp.y()));
            props.setProperty("tpZ", Double.toString(tp.z()));
            props.setProperty("tpYaw", Float.toString(tp.yaw()));
            props.setProperty("tpPitch", Float.toString(tp.pitch()));
            props.setProperty("tpDim", tp.dimension());
            send(player, String.format(
                    "[Backup] Position in backup: %.0f %.0f %.0f | Leave the world and rejoin to restore.",
                    tp.x(), tp.y(), tp.z()));
        }

        try {
            // Saves the world before the request file is written. The notice to players is queued
            // with server.execute so it runs on the server thread. The player list is copied so
            // the loop does not iterate over the live list while players disconnect. Clients that
            // can receive the leave payload get it; all others get a chat message.
            server.saveEverything(false, true, true);
            Files.createDirectories(pendingRestorePath.getParent());
            try (OutputStream out = Files.newOutputStream(pendingRestorePath)) {
                props.store(out, "Better Backup pending restore");
            }
            LOGGER.info("Restore queued: {} -> {}", abs.getFileName(), worldPath);

            server.execute(() -> {
                // Tell all players to leave the world so the queued restore can be applied.
                for (ServerPlayer p : List.copyOf(server.getPlayerList().getPlayers())) {
                    if (ServerPlayNetworking.canSend(p, TalvaRelNetworking.LeaveForRestorePayload.TYPE)) {
                        ServerPlayNetworking.send(p, new TalvaRelNetworking.LeaveForRestorePayload(
                                "[Backup] Restore queued. Leave the world and rejoin to apply the backup."));
                    } else {
                        p.sendSystemMessage(Component.literal(
                                "[Backup] Restore queued. Leave the world and rejoin to apply the backup."));
                    }
                }
            });
        } catch (IOException e) {
            LOGGER.warn("Could not queue restore", e);
            send(player, "[Backup] Could not queue restore.");
        }
    }

    /**
     * Does nothing unless a request file exists. If the file names no backup, or the zip has gone,
     * the request file is deleted and the world is left untouched. If the world path is blank and
     * no server is given, the method returns and keeps the file.
     */
    public void restorePendingBackup(MinecraftServer server) {
        if (!Files.isRegularFile(pendingRestorePath)) return;

        LOGGER.warn("=== BETTER BACKUP RESTORE STARTING ===");

        try {
            Properties props = new Properties();
            try (InputStream in = Files.newInputStream(pendingRestorePath)) {
                props.load(in);
            }

            String backupStr = props.getProperty("backup", "");
            String worldStr  = props.getProperty("worldPath", "");

            if (backupStr.isBlank()) {
                Files.deleteIfExists(pendingRestorePath);
                return;
            }

            Path backup = Path.of(backupStr).toAbsolutePath().normalize();
            if (!Files.isRegularFile(backup)) {
                Files.deleteIfExists(pendingRestorePath);
                return;
            }

            // Prefers the path recorded when the restore was queued, and asks the server only when
            // that entry is empty.
            Path worldPath;
            if (!worldStr.isBlank()) {
                worldPath = Path.of(worldStr).toAbsolutePath().normalize();
            } else {
                if (server == null) return;
                worldPath = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
            }

            LOGGER.warn("Restoring FROM: {}", backup);
            LOGGER.warn("Restoring INTO: {}", worldPath);

            // Short pause before touching the world folder.
            try { Thread.sleep(400L); } catch (InterruptedException ignored) {}

            if (!Files.isDirectory(worldPath)) {
                Files.createDirectories(worldPath);
            }

            // Clear leftover lock files and player state before wiping the folder
            try {
                Path pd = worldPath.resolve("playerdata");
                if (Files.isDirectory(pd)) deleteRecursively(pd);
                Files.deleteIfExists(worldPath.resolve("level.dat"));
                Files.deleteIfExists(worldPath.resolve("level.dat_old"));
                Files.deleteIfExists(worldPath.resolve("session.lock"));
            } catch (Exception e) {
                LOGGER.warn("Pre-clear had issues", e);
            }

            clearWorldFolder(worldPath);
            unzipWorld(backup, worldPath);

            // The request file is kept both on this failure and on any exception caught below, so
            // the next call tries the same restore again.
            if (!Files.isRegularFile(worldPath.resolve("level.dat"))) {
                LOGGER.error("RESTORE FAILED: level.dat missing");
                return;
            }

            // Store teleport info to apply on next join
            if (props.containsKey("tpX")) {
                try {
                    // Yaw, pitch and dimension fall back to 0, 0 and the overworld when absent. A
                    // bad number drops the whole teleport, but the restore itself still completes.
                    pendingTeleport.set(new PendingTeleport(
                            Double.parseDouble(props.getProperty("tpX")),
                            Double.parseDouble(props.getProperty("tpY")),
                            Double.parseDouble(props.getProperty("tpZ")),
                            Float.parseFloat(props.getProperty("tpYaw", "0")),
                            Float.parseFloat(props.getProperty("tpPitch", "0")),
                            props.getProperty("tpDim", "minecraft:overworld")
                    ));
                } catch (Exception e) {
                    LOGGER.warn("Could not parse teleport coords", e);
                }
            }

            // Deleted only after a successful unzip, so a completed restore is never applied
            // twice.
            Files.deleteIfExists(pendingRestorePath);
            LOGGER.warn("=== RESTORE COMPLETED SUCCESSFULLY ===");

        } catch (Exception e) {
            LOGGER.error("RESTORE FAILED", e);
        }
    }

    public void onPlayerJoin(ServerPlayer player) {
        // getAndSet hands the position to this join only. Every later join passes null to
        // TeleportHelper.
        PendingTeleport tp = pendingTeleport.getAndSet(null);
        TeleportHelper.onJoin(player, tp);
    }

    public void shutdown() {
    }

    // -------- helpers --------

    private void pruneOldBackups(Path folder) {
        // A limit of zero or less turns pruning off. Otherwise zips are sorted newest first and
        // everything from index max onward is deleted. For example, with max 3 and five zips, the
        // two oldest go. Renamed zips in the folder count toward the limit too. Errors while
        // deleting are ignored one file at a time.
        int max = config.getMaxBackups();
        if (max <= 0) return;
        try (Stream<Path> stream = Files.list(folder)) {
            List<Path> zips = stream.filter(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".zip"))
                    .sorted(Comparator.comparing(this::getLastModified).reversed())
                    .toList();
            for (int i = max; i < zips.size(); i++) {
                try { Files.deleteIfExists(zips.get(i)); } catch (IOException ignored) {}
            }
        } catch (IOException ignored) {}
    }

    private Path getBackupFolder(String worldName) {
        return FabricLoader.getInstance().getGameDir()
                .resolve("backups")
                .resolve(worldName)
                .toAbsolutePath()
                .normalize();
    }

    private long getLastModified(Path path) {
        try { return Files.getLastModifiedTime(path).toMillis(); }
        catch (IOException e) { return 0L; }
    }

    /**
     * The world is copied to a temporary directory first, so the zip is written from a fixed
     * snapshot rather than from files the server may still be changing. The snapshot is removed in
     * the finally block whether zipping succeeds or not.
     */
    private void zipWorld(Path worldPath, Path zipPath) throws IOException {
        Path tempSnap = null;
        try {
            tempSnap = Files.createTempDirectory("better-backup-snap-");
            copyWorldSnapshot(worldPath, tempSnap);

            try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipPath))) {
                Path finalTempSnap = tempSnap;
                Files.walkFileTree(tempSnap, new SimpleFileVisitor<>() {
                    @Override
                    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                        String name = file.getFileName().toString();
                        // Lock and .tmp files are left out, so a restore never brings back a stale
                        // session lock.
                        if (name.equals("session.lock") || name.endsWith(".tmp") || name.endsWith(".lock")) {
                            return FileVisitResult.CONTINUE;
                        }
                        Path rel = finalTempSnap.relativize(file);
                        // Entry names are relative to the snapshot root and always use "/", so
                        // level.dat sits at the zip root where extractPositionFromZip looks first.
                        ZipEntry entry = new ZipEntry(rel.toString().replace('\\', '/'));
                        entry.setLastModifiedTime(attrs.lastModifiedTime());
                        zos.putNextEntry(entry);
                        Files.copy(file, zos);
                        zos.closeEntry();
                        return FileVisitResult.CONTINUE;
                    }
                });
            } catch (IOException | RuntimeException e) {
                // A zip cut short is no backup: it is removed so it is never listed or restored.
                try { Files.deleteIfExists(zipPath); } catch (IOException ignored) {}
                throw e;
            }
        } finally {
            if (tempSnap != null) {
                try { deleteRecursively(tempSnap); } catch (Exception ignored) {}
            }
        }
    }

    private void copyWorldSnapshot(Path src, Path dst) throws IOException {
        // Creates each directory before its contents, so empty folders are kept too.
        // COPY_ATTRIBUTES keeps the modification times that zipWorld then stores on each entry.
        // Only session.lock is skipped here.
        Files.walkFileTree(src, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(dst.resolve(src.relativize(dir)));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                if ("session.lock".equals(file.getFileName().toString())) return FileVisitResult.CONTINUE;
                Path target = dst.resolve(src.relativize(file));
                Files.createDirectories(target.getParent());
                Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Deletes files as they are visited and each directory after its contents. An error raised
     * while walking a directory is rethrown, which stops the walk.
     */
    private void deleteRecursively(Path path) throws IOException {
        if (!Files.exists(path)) return;
        Files.walkFileTree(path, new SimpleFileVisitor<>() {
            @Override
            public FileVisitResult visitFile(Path f, BasicFileAttributes a) throws IOException {
                Files.deleteIfExists(f);
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
                if (e != null) throw e;
                Files.deleteIfExists(d);
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Clears the contents of the world folder but keeps the folder itself, creating it if it is
     * missing. Each plain file gets up to eight delete attempts, 100 ms apart, and the eighth
     * failure is thrown. Subdirectories get one recursive pass.
     */
    private void clearWorldFolder(Path path) throws IOException {
        if (!Files.isDirectory(path)) { Files.createDirectories(path); return; }
        try (Stream<Path> stream = Files.list(path)) {
            for (Path child : stream.toList()) {
                if (Files.isDirectory(child)) {
                    deleteRecursively(child);
                } else {
                    for (int i = 0; i < 8; i++) {
                        try { Files.deleteIfExists(child); break; }
                        catch (IOException e) {
                            if (i == 7) throw e;
                            try { Thread.sleep(100L); } catch (InterruptedException ignored) {}
                        }
                    }
                }
            }
        }
    }

    private void unzipWorld(Path zipPath, Path dest) throws IOException {
        Files.createDirectories(dest);
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipPath))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // Each entry path is normalized and must stay under dest. An entry such as "../x"
                // resolves outside it and aborts the unzip with an IOException.
                Path out = dest.resolve(entry.getName()).normalize();
                if (!out.startsWith(dest)) throw new IOException("ZIP entry outside world folder: " + entry.getName());
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent directories are created for every file, so zips without separate
                    // directory entries still unpack. Existing files are replaced.
                    Files.createDirectories(out.getParent());
                    Files.copy(zis, out, StandardCopyOption.REPLACE_EXISTING);
                }
                zis.closeEntry();
            }
        }
    }

    /**
     * Returns the first position that posFromTag accepts from any playerdata .dat entry, reading
     * each as compressed NBT. If none gives one, it falls back to the Player compound under Data
     * in level.dat, or in the first entry whose name ends in level.dat. Returns null when nothing
     * yields a position or the zip cannot be read.
     */
    private PendingTeleport extractPositionFromZip(Path zipPath) {
        try (ZipFile zip = new ZipFile(zipPath.toFile())) {
            for (ZipEntry entry : zip.stream()
                    .filter(e -> !e.isDirectory())
                    .filter(e -> { String n = e.getName().replace('\\', '/'); return n.contains("playerdata/") && n.endsWith(".dat"); })
                    .toList()) {
                try (InputStream in = zip.getInputStream(entry)) {
                    CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
                    PendingTeleport tp = posFromTag(tag);
                    if (tp != null) return tp;
                } catch (Exception e) {
                    LOGGER.warn("Failed reading {}", entry.getName(), e);
                }
            }
            ZipEntry level = zip.getEntry("level.dat");
            if (level == null) level = zip.stream().filter(e -> e.getName().endsWith("level.dat")).findFirst().orElse(null);
            if (level != null) {
                try (InputStream in = zip.getInputStream(level)) {
                    CompoundTag root = NbtIo.readCompressed(in, NbtAccounter.unlimitedHeap());
                    // Uses the root tag itself when it has no Data compound.
                    CompoundTag data  = root.getCompound("Data").orElse(root);
                    CompoundTag player = data.getCompound("Player").orElse(null);
                    if (player != null) return posFromTag(player);
                } catch (Exception e) { LOGGER.warn("Failed reading level.dat Player", e); }
            }
        } catch (Exception e) { LOGGER.warn("extractPositionFromZip failed", e); }
        return null;
    }

    private PendingTeleport posFromTag(CompoundTag tag) {
        return NbtHelper.readPlayerPos(tag);
    }

    private static String sanitize(String name) {
        if (name == null) return "world";
        String s = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        return s.isBlank() ? "world" : s;
    }

    private static void send(ServerPlayer player, String msg) {
        if (player != null) player.sendSystemMessage(Component.literal(msg));
    }

    /**
     * Position, look angles and dimension id to apply to the first player who joins after a
     * restore; it is also written to and read back from the request file.
     */
    public record PendingTeleport(double x, double y, double z, float yaw, float pitch, String dimension) {}
}
