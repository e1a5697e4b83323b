package com.evvevio.smail;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Runs SMail in the stand-in server, as the README's start command does, and drives it with the
 * console's actions.
 */
abstract class ConsoleTest {

    @TempDir
    File dir;

    private final List<String> out = Collections.synchronizedList(new ArrayList<>());
    private StandInServer server;

    @BeforeEach
    void start() throws IOException {
        server = new StandInServer(dir, new File("target/classes"), out::add);
    }

    @AfterEach
    void stop() {
        server.shutdown();
    }

    /** Runs one console action a line and returns what they printed. */
    String run(String actions) {
        out.clear();
        actions.lines().forEach(server::run);
        return String.join("\n", out);
    }

    /** Joins the player, gives them a mailbox item and places it at X 64 0. */
    String placeMailbox(String player, int x) {
        return run("join " + player + "\nconsole /smail give " + player + "\n" + player + " place " + x + " 64 0 0");
    }

    /** Replaces text in a file of the plug-in's data folder. */
    void edit(String file, String from, String to) throws IOException {
        Path path = dir.toPath().resolve("plugins/SMail/" + file);
        String text = Files.readString(path);
        assertTrue(text.contains(from), from);
        Files.writeString(path, text.replace(from, to));
    }

    static void has(String output, String... expected) {
        for (String e : expected) assertTrue(output.contains(e), () -> "expected \"" + e + "\" in:\n" + output);
    }

    static void lacks(String output, String... unexpected) {
        for (String e : unexpected) assertFalse(output.contains(e), () -> "unexpected \"" + e + "\" in:\n" + output);
    }
}
