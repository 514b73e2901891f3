package com.talvarel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class BackupMenuTest extends LauncherTest {
    @Test
    void backupCommandOpensTheMenuWithTheConfigsDefaults() throws Exception {
        start();
        assertEquals("""
                == Backup Menu ==
                Backup Menu
                [Create backup]
                [Open backups]
                [Automatic backups: ON]
                [Close]
                Max: 10  |  Mode: SAFE sync
                """, play("/backup"));
        String config = Files.readString(gameDir.resolve("config/better-backup.properties"));
        assertTrue(config.contains("automaticBackups=true") && config.contains("maxBackups=10"), config);
    }
}
