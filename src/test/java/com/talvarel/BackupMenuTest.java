/*
 * Drives the backup mod through the launcher's text input and checks the printed screens, the chat
 * lines and the files left in a fresh temporary game folder. Tests that need a config file or
 * existing backups write them before start(), because the mod reads them when the game launches.
 * Tests that check loading call play("quit") and then start() again on the same folder. Backups
 * live in backups(), the world's own folder, and settings in config/better-backup.properties,
 * which the tests read back to see what the mod saved.
 */
package com.talvarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;

class BackupMenuTest extends LauncherTest {
    private Path config() {
        return gameDir.resolve("config/better-backup.properties");
    }

    /**
     * Creates the config folder first, since a new game folder has none; call this before start()
     * so the launch reads the text.
     */
    private void writeConfig(String text) throws Exception {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), text);
    }

    /** An empty zip in the world's backup folder, modified the given minutes ago. */
    private void backupFile(String name, int minutesAgo) throws Exception {
        // An empty file is enough, as these tests look only at backup names and modification
        // times.
        Path zip = Files.createDirectories(backups()).resolve(name);
        Files.write(zip, new byte[0]);
        // 60_000L makes the product a long; for example, 20 minutes gives a time 1_200_000 ms
        // before now.
        Files.setLastModifiedTime(zip, FileTime.fromMillis(System.currentTimeMillis() - minutesAgo * 60_000L));
    }

    @Test
    void backupCommandOpensTheMenuWithTheConfigsDefaults() throws Exception {
        start();
        // With no config file the menu shows the defaults, a limit of 10 and automatic backups on,
        // and those defaults are written to the config file, as the next check shows.
        assertEquals("""
                == Backup Menu ==
                Backup Menu
                [Create backup]
                [Open backups]
                [Automatic backups: ON]
                [Close]
                Max: 10  |  Mode: SAFE sync
                """, play("/backup"));
        String config = Files.readString(config());
        assertTrue(config.contains("automaticBackups=true") && config.contains("maxBackups=10"), config);
    }

    @Test
    void createBackupClosesTheMenuAndZipsTheWorld() throws Exception {
        start();
        // endsWith checks only the tail: the three chat lines in order, then the screen closed by
        // the click.
        assertTrue(play("/backup", "click Create backup").endsWith("""
                chat: [Backup] Saving world...
                chat: [Backup] Creating ZIP (game may freeze briefly)...
                chat: [Backup] Done: my_world_backup_1.zip
                == no screen ==
                """));
        // The zip holds the world's level.dat and the fixed test player's data file, named by that
        // player's UUID.
        try (ZipFile zip = new ZipFile(backups().resolve("my_world_backup_1.zip").toFile())) {
            assertNotNull(zip.getEntry("level.dat"));
            assertNotNull(zip.getEntry("playerdata/00000000-0000-4000-8000-000000000001.dat"));
        }
        // A second backup takes the next number.
        assertTrue(play("/backup", "click Create backup").contains("chat: [Backup] Done: my_world_backup_2.zip"));
    }

    @Test
    void numberingFollowsTheHighestNumberAndTheLimitRemovesTheOldest() throws Exception {
        // Trace: the limit is 5, with one old backup that has no number (20 minutes old) and one
        // numbered 12. Numbering goes on from 12, so the four creates make 13 to 16. The fourth
        // create brings the count to six, and the file with no number, the oldest, is removed,
        // which leaves five.
        writeConfig("maxBackups=5\n");
        backupFile("my_world_backup_first.zip", 20);
        backupFile("my_world_backup_12.zip", 10);
        start();
        for (int i = 0; i < 4; i++) {
            play("/backup", "click Create backup");
        }
        try (var files = Files.list(backups())) {
            assertEquals("[my_world_backup_12.zip, my_world_backup_13.zip, my_world_backup_14.zip, "
                    + "my_world_backup_15.zip, my_world_backup_16.zip]",
                    files.map(p -> p.getFileName().toString()).sorted().toList().toString());
        }
    }

    @Test
    void automaticToggleIsSavedAndLoadedByTheNextRun() throws Exception {
        start();
        // The button shows the current state, so clicking the ON label turns backups off; both the
        // new label and a chat line report it.
        String out = play("/backup", "click Automatic backups: ON");
        assertTrue(out.contains("chat: [Backup] Automatic: OFF") && out.contains("[Automatic backups: OFF]"), out);
        assertTrue(Files.readString(config()).contains("automaticBackups=false"));
        // Quitting and starting again on the same folder makes the second menu show what the new
        // launch loaded from the file.
        play("quit");
        start();
        assertTrue(play("/backup").contains("[Automatic backups: OFF]"));
    }

    @Test
    void configLoadsALimitThatIsNoNumberAsTenAndANegativeOneAsUnlimited() throws Exception {
        // The value yes is not read as on, and a limit that is no number, here many, falls back to
        // 10.
        writeConfig("automaticBackups=yes\nmaxBackups=many\n");
        start();
        String out = play("/backup");
        assertTrue(out.contains("[Automatic backups: OFF]") && out.contains("Max: 10  |"), out);
        play("quit");
        // The new text replaces the whole file; a negative limit shows as unlimited.
        writeConfig("maxBackups=-3\n");
        start();
        assertTrue(play("/backup").contains("Max: unlimited  |"));
    }

    @Test
    void automaticBackupEvery12000TicksOnlyWhileOn() throws Exception {
        start();
        // The first click turns automatic backups off, so 12000 ticks pass without a backup and
        // the backup folder is never created.
        String out = play("/backup", "click Automatic backups: ON", "click Close", "tick 12000");
        assertFalse(out.contains("Automatic backup finished") || Files.exists(backups()), out);
        play("/backup", "click Automatic backups: OFF", "click Close");
        // 11999 ticks give nothing; the one tick after them reaches 12000 and saves
        // my_world_backup_1.zip.
        assertFalse(play("tick 11999").contains("Automatic backup finished"));
        assertTrue(play("tick 1").contains("chat: [Backup] Automatic backup finished."));
        assertTrue(Files.exists(backups().resolve("my_world_backup_1.zip")));
        // Leaving and joining starts a new integrated server, and another 12000 ticks still
        // trigger a backup.
        assertTrue(play("leave", "join", "tick 12000").contains("chat: [Backup] Automatic backup finished."));
    }

    @Test
    void aFailedAutomaticBackupIsNotToldAsFinished() throws Exception {
        // Creates the parent, then puts a plain file where the backup folder goes, so the backup
        // cannot be written there.
        Files.createDirectories(backups().getParent());
        Files.writeString(backups(), "a file where the backup folder goes");
        start();
        assertFalse(play("tick 12000").contains("Automatic backup finished"));
    }

    @Test
    void openBackupsListsNewestFirstFiveAPage() throws Exception {
        start();
        // With no backups, the list shows one inactive placeholder.
        assertTrue(play("/backup", "click Open backups").contains("[No backups available] (inactive)"));
        // Trace: b1 is 9 minutes old and b6 is 4 minutes old, so b6 is newest; six entries at five
        // a page give two pages.
        for (int i = 1; i <= 6; i++) {
            backupFile("b" + i + ".zip", 10 - i);
        }
        assertTrue(play("/backup", "click Open backups").endsWith("""
                == Backups ==
                Backups
                Page 1 / 2
                [Edit]  [b6.zip]  [Delete]
                [Edit]  [b5.zip]  [Delete]
                [Edit]  [b4.zip]  [Delete]
                [Edit]  [b3.zip]  [Delete]
                [Edit]  [b2.zip]  [Delete]
                [Previous] (inactive)  [Back]  [Next]
                [Max: 10  (click to change)]
                """));
        // Page 2 holds only b1, Next is inactive on the last page, and Previous goes back to page
        // 1.
        String out = play("click Next");
        assertTrue(out.contains("Page 2 / 2\n[Edit]  [b1.zip]  [Delete]\n[Previous]  [Back]  [Next] (inactive)"), out);
        assertTrue(play("click Previous").contains("Page 1 / 2"));
    }

    @Test
    void maxButtonCyclesTheLimitAndSavesIt() throws Exception {
        writeConfig("maxBackups=7\n");
        start();
        play("/backup", "click Open backups");
        // The value 7 is not one of the button's steps, and the first click moves it to 5. Each
        // later click is named by the label it reads before the change, so the limit steps 5, 10,
        // 20, 50, then unlimited.
        String out = play("click Max: 7  (click to change)", "click Max: 5  (click to change)",
                "click Max: 10  (click to change)", "click Max: 20  (click to change)",
                "click Max: 50  (click to change)");
        // Each click prints the new limit in chat, so the chat lines alone show the whole cycle.
        assertEquals(List.of("chat: [Backup] Max backups: 5", "chat: [Backup] Max backups: 10",
                "chat: [Backup] Max backups: 20", "chat: [Backup] Max backups: 50", "chat: [Backup] Max backups: unlimited"),
                out.lines().filter(line -> line.startsWith("chat:")).toList());
        assertTrue(out.endsWith("[Max: unlimited  (click to change)]\n"), out);
        // After unlimited the cycle wraps to 5, and the last value set is the one the config file
        // holds.
        assertTrue(play("click Max: unlimited  (click to change)").contains("[Max: 5  (click to change)]"));
        assertTrue(Files.readString(config()).contains("maxBackups=5"));
    }

    @Test
    void editRenamesTheBackupWithACleanedName() throws Exception {
        start();
        // Creating a backup closes the menu, so /backup opens it again before the list.
        play("/backup", "click Create backup", "/backup", "click Open backups");
        // Edit shows the current name without .zip, with | marking the cursor.
        assertTrue(play("click Edit").endsWith("""
                == Rename backup ==
                Rename backup
                Enter a new name for the backup:
                my_world_backup_1|
                [Save]  [Cancel]
                """));
        // Trace: My Save/1 becomes My_Save_1, with the space and the slash each turned into an
        // underscore, and .zip is added back.
        String out = play("type My Save/1", "click Save");
        assertTrue(out.contains("chat: [Backup] Renamed to: My_Save_1.zip") && out.contains("[Edit]  [My_Save_1.zip]"), out);
        assertTrue(Files.exists(backups().resolve("My_Save_1.zip")));
        // Typing a single space leaves a blank name; Save then prints nothing and the rename
        // screen stays open.
        play("click Edit", "type  ");
        assertEquals("", play("click Save"), "a blank name keeps the screen open");
        assertTrue(play("click Cancel").contains("== Backups =="));
        // Back reopens the menu, where a second backup is made, so the list holds two.
        play("click Back", "click Create backup", "/backup", "click Open backups");
        // Renaming the other backup to My_Save_1, which already exists, is refused with a chat
        // line and the list shows again; key 257 submits the name just as Save does.
        out = play("click Edit", "type My Save/1", "key 257");
        assertTrue(out.contains("chat: [Backup] A backup with that name already exists.") && out.contains("== Backups =="), out);
    }

    @Test
    void renameCleansPathsAndTellsAnUnchangedName() throws Exception {
        start();
        play("/backup", "click Create backup", "/backup", "click Open backups");
        // Trace: ../up comes out as __up.zip.
        assertTrue(play("click Edit", "type ../up", "key 257").contains("chat: [Backup] Renamed to: __up.zip"));
        // Edit fills in the current name, so submitting it as it stands reports no change.
        assertTrue(play("click Edit", "key 257").contains("chat: [Backup] Name unchanged."));
    }

    @Test
    void deleteAsksThenDeletesOnYesOnly() throws Exception {
        start();
        play("/backup", "click Create backup", "/backup", "click Open backups");
        // Delete asks first, naming the file and warning that the step cannot be undone.
        assertTrue(play("click Delete").contains("""
                == Delete this backup? ==
                Delete this backup?
                my_world_backup_1.zip

                This cannot be undone.
                [Yes]  [No]
                """));
        // No goes back to the list with the backup still there.
        assertTrue(play("click No").contains("[Edit]  [my_world_backup_1.zip]  [Delete]"));
        String out = play("click Delete", "click Yes");
        // Yes deletes the file, and the list, now empty, shows its placeholder.
        assertTrue(out.contains("chat: [Backup] Deleted: my_world_backup_1.zip") && out.contains("[No backups available]"), out);
        assertFalse(Files.exists(backups().resolve("my_world_backup_1.zip")));
    }

    @Test
    void backReopensTheMenuAndCloseClosesIt() throws Exception {
        start();
        // Back from the list reopens the main menu, whose footer ends the output.
        assertTrue(play("/backup", "click Open backups", "click Back").endsWith("Max: 10  |  Mode: SAFE sync\n"));
        assertEquals("== no screen ==\n", play("click Close"));
    }

    @Test
    void anActionTheServerDoesNotKnowIsAnswered() throws Exception {
        start();
        // Sends action id 99, which the server's handler does not know. The request and its answer
        // pass through the server's and then the client's task queues, so the chat line shows only
        // in the output of the next input, here tick 0.
        TalvaRelClient.sendAction(99, "");
        assertEquals("chat: [Backup] Unknown action.\n", play("tick 0"));
    }
}
