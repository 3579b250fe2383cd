/*
 * Test harness that starts the client once per JVM in a temporary game directory and feeds it text
 * command lines through Main.run, capturing what it prints. dir must run before the first start
 * because it sets the gameDir system property; config resolves files below that directory. click
 * finds a widget by label and turns it into a click at its centre. process runs the client in a
 * separate JVM, fed through stdin, for checks across a restart.
 */
package de.Normerio.glowblock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.main.Main;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Drives the stand-in game client as a player does, in this JVM (one game per test class, since
 * surefire forks a JVM per class) or in a fresh process for tests across a restart.
 */
final class Game {
    /**
     * Created lazily by dir() and kept for the lifetime of the JVM.
     */
    private static Path dir;
    private static boolean started;

    private Game() {
    }

    /** This JVM's game directory, a new temporary one; write files here before the first run. */
    static Path dir() {
        if (dir == null) {
            try {
                dir = Files.createTempDirectory("glowblock");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Set as soon as the directory exists, so it is in place before run calls Main.start.
            // The same property is passed as -DgameDir to child processes.
            System.setProperty("gameDir", dir.toString());
        }
        return dir;
    }

    /** A vanilla block by its path, e.g. "diamond_ore". */
    static Block block(String path) {
        return BuiltInRegistries.BLOCK.getValue(Identifier.tryParse("minecraft:" + path));
    }

    static Path config(String relative) {
        return dir().resolve("config").resolve(relative);
    }

    /** Starts the game on first use, runs the lines and returns what the client printed. */
    static String run(String... lines) {
        if (!started) {
            dir();
            // Only the first call starts the game; later calls reuse the running client.
            Main.start();
            started = true;
        }
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // The tee keeps printing to the real stdout while it collects a copy, and autoflush pushes
        // each write through at once.
        System.setOut(new PrintStream(new TeeStream(out, captured), true, StandardCharsets.UTF_8));
        try {
            for (String line : lines) Main.run(line);
        } finally {
            // Restored in finally so that a failing line does not leave System.out redirected for
            // later tests.
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /** Clicks the centre of the n-th (0-based) widget of the open screen with this label. */
    static String click(String label, int n) {
        AbstractWidget w = Minecraft.getInstance().screen.children().stream()
                .filter(c -> c.getMessage().getString().equals(label)).toList().get(n);
        // The centre uses integer division. For example, a widget at x 100 with width 51 is
        // clicked at x 125.
        return run("click " + (w.getX() + w.getWidth() / 2) + " " + (w.getY() + w.getHeight() / 2));
    }

    static String click(String label) {
        return click(label, 0);
    }

    /** Runs the client in a new process with this game directory until the lines are done. */
    static String process(Path gameDir, String... lines) throws IOException, InterruptedException {
        // Prefers the class path surefire reports, falling back to java.class.path when that
        // property is absent.
        String classpath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classpath, "-DgameDir=" + gameDir, Main.class.getName()).redirectErrorStream(true).start();
        try (OutputStream in = p.getOutputStream()) {
            // All lines are sent at once, one per line, and closing stdin then tells the child
            // that input has ended.
            in.write((String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full pipe cannot block the child. The result of
        // waitFor is not checked.
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor(60, TimeUnit.SECONDS);
        return output;
    }

    private static final class TeeStream extends OutputStream {
        private final OutputStream a, b;

        TeeStream(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public void write(int c) throws IOException {
            // Only single-byte writes are overridden, so bulk writes reach both streams through
            // OutputStream's default per-byte loop.
            a.write(c);
            b.write(c);
        }
    }
}
