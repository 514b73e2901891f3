/*
 * Checks restoring a backup through the launcher: the confirmation screen, a restore that is only
 * queued while the world is open and applied on the next join, the world folder put back to the
 * zip's contents, and the player moved to the position stored in the backup's level.dat. A queued
 * restore is kept in config/better-backup-restore.properties. The tests treat that file's absence
 * as success and its presence after a join as a failed restore. The helpers build backup zips and
 * a gzipped level.dat by hand, with the Adventure NBT library, so each test controls exactly what
 * a backup holds.
 */
package com.talvarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.kyori.adventure.nbt.BinaryTagIO;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.DoubleBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class RestoreTest extends LauncherTest {
    private Path pending() {
        return gameDir.resolve("config/better-backup-restore.properties");
    }

    /** A backup made by hand: one zip entry for each name and its content. */
    private void backupZip(String name, String entry, byte[] content) throws Exception {
        // Creates the backup folder first. Closing the stream in try-with-resources writes the
        // zip's central directory, without which the file cannot be read as a zip.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(Files.createDirectories(backups()).resolve(name)))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content);
        }
    }

    /** level.dat whose Player stands at 1 70 2 in the dimension. */
    private static byte[] levelDat(String dimension) throws Exception {
        // Data.Player holds Pos as a list of three doubles, 1 70 2, and Dimension as a string.
        CompoundBinaryTag player = CompoundBinaryTag.builder()
                .put("Pos", ListBinaryTag.from(List.of(DoubleBinaryTag.doubleBinaryTag(1),
                        DoubleBinaryTag.doubleBinaryTag(70), DoubleBinaryTag.doubleBinaryTag(2))))
                .putString("Dimension", dimension).build();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BinaryTagIO.writer().write(CompoundBinaryTag.builder().put("Data",
                CompoundBinaryTag.builder().put("Player", player).build()).build(), out, BinaryTagIO.Compression.GZIP);
        return out.toByteArray();
    }

    private String restore(String name) {
        // Clicking a backup's name, not its Edit or Delete button, asks to restore it, and Yes
        // confirms.
        return play("/backup", "click Open backups", "click " + name, "click Yes");
    }

    @Test
    void restoreLeavesThenBringsBackTheWorldAndThePlace() throws Exception {
        start();
        // kept.txt holds before in the backup. Afterwards it becomes after and added.txt appears,
        // so the restore must replace the world folder, not merge into it.
        Files.writeString(world().resolve("kept.txt"), "before");
        // The backup records the player at 100 70 -20, and the later move to 5 64 5 makes the
        // restored position stand out.
        play("tp 100 70 -20", "/backup", "click Create backup");
        Files.writeString(world().resolve("kept.txt"), "after");
        Files.writeString(world().resolve("added.txt"), "after");
        String out = play("tp 5 64 5", "/backup", "click Open backups", "click my_world_backup_1.zip");
        assertTrue(out.contains("Restore this backup?\nmy_world_backup_1.zip\n\nCurrent world progress will be replaced.\n[Yes]  [No]\n"), out);
        assertTrue(play("click No").contains("== Backups =="));
        out = play("click my_world_backup_1.zip", "click Yes");
        // While the world is open the restore is only queued; the chat line gives the position
        // read from the backup.
        assertTrue(out.contains("chat: [Backup] Position in backup: 100 70 -20 | Leave the world and rejoin to restore.\n"), out);
        assertTrue(out.endsWith("[Backup] Restore queued. Leave the world and rejoin to apply the backup.\n[Back to title menu]\n"), out);
        // Leaving shows the title screen, and the join after it applies the restore.
        assertEquals("== Title Screen ==\n", play("click Back to title menu"));
        assertTrue(play("join").contains("chat: [Backup] Restored position: 100 70 -20\n"));
        assertEquals("before", Files.readString(world().resolve("kept.txt")));
        // Once the restore succeeds, added.txt is gone and the pending file is removed.
        assertFalse(Files.exists(world().resolve("added.txt")) || Files.exists(pending()));
        // A second join finds nothing queued and does not teleport again.
        assertFalse(play("leave", "join").contains("Restored position"));
    }

    @Test
    void aBackupWithoutLevelDatFailsAndStaysPending() throws Exception {
        backupZip("no_level.zip", "data/x.txt", new byte[1]);
        start();
        // System.err is captured to read the failure log, and finally puts it back even if a play
        // call throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            restore("no_level.zip");
            play("join");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("RESTORE FAILED"), log::toString);
        // The failed restore stays pending for a later join.
        assertTrue(Files.exists(pending()));
    }

    @Test
    void aZipEntryOutsideTheWorldStopsTheRestore() throws Exception {
        // The entry ../escaped.txt would land beside the world folder, which is where the check
        // looks.
        backupZip("climbing.zip", "../escaped.txt", new byte[1]);
        start();
        restore("climbing.zip");
        play("join");
        assertFalse(Files.exists(world().resolveSibling("escaped.txt")));
        assertTrue(Files.exists(pending()));
    }

    @Test
    void anUnknownDimensionTeleportsInPlaceAndAMalformedOneNotAtAll() throws Exception {
        // othermod:moon is a well-formed id for a dimension the game lacks, while Bad Dimension,
        // with a capital letter and a space, is not a valid namespaced id. Both report the saved
        // position when queued, but only the first teleports on join.
        backupZip("unknown.zip", "level.dat", levelDat("othermod:moon"));
        backupZip("malformed.zip", "level.dat", levelDat("Bad Dimension"));
        start();
        assertTrue(restore("unknown.zip").contains("Position in backup: 1 70 2"));
        assertTrue(play("join").contains("chat: [Backup] Restored position: 1 70 2\n"));
        assertTrue(restore("malformed.zip").contains("Position in backup: 1 70 2"));
        assertFalse(play("join").contains("Restored position"));
    }

    @Test
    void aRestoreQueuedWhenTheGameEndsIsFinishedBeforeItsProcessExits() throws Exception {
        backupZip("saved.zip", "level.dat", levelDat("minecraft:overworld"));
        // Runs the launcher's main in a child JVM, using this test's class path and game folder;
        // its output is discarded, so the test need not read it.
        Process launcher = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Main.class.getName(),
                "--gameDir", gameDir.toString(), "--world", "My World!")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Closing stdin after the commands ends the game's input while the restore is queued and
        // no join follows.
        try (OutputStream in = launcher.getOutputStream()) {
            in.write("/backup\nclick Open backups\nclick saved.zip\nclick Yes\nclick Back to title menu\n".getBytes());
        }
        // Exit code 0 and no pending file mean the restore ran during shutdown, before the process
        // ended.
        assertEquals(0, launcher.waitFor());
        assertFalse(Files.exists(pending()));
    }
}
