package com.talvarel;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs the mod in the launcher, in a new game folder, with the world "My World!". */
abstract class LauncherTest {
    @TempDir
    Path gameDir;
    Main game;

    String start() throws IOException {
        game = new Main(gameDir, "My World!");
        return game.start();
    }

    /** Types the lines, one after another, and gives back all that the launcher printed. */
    String play(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.input(line));
        }
        return out.toString();
    }

    Path backups() {
        return gameDir.resolve("backups/my_world_");
    }

    Path world() {
        return gameDir.resolve("saves/My World!");
    }

    @AfterEach
    void quit() {
        if (game != null) {
            game.input("quit");
        }
    }
}
