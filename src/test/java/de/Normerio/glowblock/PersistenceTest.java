/*
 * Checks what survives leaving a world or restarting: stats and seen positions are kept per world
 * and read back on re-entry. Tests build worlds with harness commands: world switches, setblock
 * places ore, key H tracks the block in sight, tick advances and break mines. The restart test
 * runs two separate processes over one temporary directory and reads the gizmo output of the
 * second.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

class PersistenceTest {
    private static final Block DIAMOND = block("diamond_ore");
    /**
     * A is the block placed in sight of the start position, which key H tracks; B lies elsewhere
     * at (17, 65, 20).
     */
    private static final long A = BlockPos.asLong(0, 65, 5), B = BlockPos.asLong(17, 65, 20);

    /** Each test starts with nothing tracked, looking south from the start position. */
    @BeforeEach
    void untrack() {
        GlowState.reset();
        // Teleports to (0.5, 64, 0.5) with rotation 0 0, so the block at (0, 65, 5) is the one key
        // H targets.
        Game.run("tp 0.5 64 0.5 0 0");
    }

    /** J9: found and mined counts are kept per world, saved under stats/ on leaving and read back on re-entry. */
    @Test
    void statsArePerWorldAndReadBack() throws Exception {
        Game.run("world s1", "tick", "setblock 0 65 5 minecraft:diamond_ore", "key H", "tick 10", "break 0 65 5",
                "world s2", "tick");
        JsonObject saved = JsonParser.parseString(Files.readString(
                GlowStats.worldFile("stats", "s1/minecraft:overworld"))).getAsJsonObject();
        assertEquals(1, saved.getAsJsonObject("minecraft:diamond_ore").get("mined").getAsInt(), saved.toString());
        assertEquals(0, GlowStats.found(DIAMOND) + GlowStats.mined(DIAMOND));
        // Returning to s1 reloads found 1 and mined 1, with the mining time still inside a day.
        Game.run("world s1", "tick");
        assertEquals(1, GlowStats.found(DIAMOND));
        assertEquals(1, GlowStats.mined(DIAMOND));
        assertEquals(1, GlowStats.minedWithin(DIAMOND, GlowStats.DAY_MS));
    }

    /** J10: seen positions come back on re-entry and on re-tracking without a rescan, found once; another world starts empty. */
    @Test
    void waypointsComeBackPerWorld() {
        Game.run("world w1", "tick", "setblock 0 65 5 minecraft:diamond_ore", "setblock 17 65 20 minecraft:diamond_ore",
                "key H", "tick 10");
        assertTrue(GlowState.isSeen(DIAMOND, A) && GlowState.isSeen(DIAMOND, B));
        assertEquals(2, GlowStats.found(DIAMOND));
        Game.run("world w2", "tick");
        assertEquals(0, GlowState.totalSeen());
        Game.run("world w1", "tick");
        assertTrue(GlowState.isSeen(DIAMOND, A) && GlowState.isSeen(DIAMOND, B));
        // Pressing key H twice untracks and re-tracks diamond, and both positions return at once
        // from the waypoints; ten more ticks do not count them as found a second time.
        Game.run("setblock 0 65 5 minecraft:diamond_ore", "key H", "tick", "key H", "tick");
        assertTrue(GlowState.isSeen(DIAMOND, A) && GlowState.isSeen(DIAMOND, B));
        Game.run("tick 10");
        assertEquals(2, GlowStats.found(DIAMOND));
    }

    /** J10: after a restart the saved positions are outlined again before any scan, in an empty level. */
    @Test
    void waypointsSurviveARestart(@TempDir Path dir) throws Exception {
        Game.process(dir, "setblock 0 65 5 minecraft:diamond_ore", "key H", "tick 10", "quit");
        // The second process starts in a level without the ore, so the outline can only come from
        // the saved waypoints.
        String out = Game.process(dir, "tick 2", "gizmos", "quit");
        assertTrue(out.contains("line (0, 65, 5) (1, 65, 5) colour FF55FFFF"), out);
    }
}
