/*
 * Checks which tracked ores the client sees and how their outlines are drawn. freshWorld gives
 * every test its own world, clears the shared static GlowState and turns X-ray on. Each test then
 * scripts blocks and ticks through Game.run and matches the text of the "gizmos" dump, where each
 * drawn edge is a line with end points, colour, width and onTop, and each filled box is a cuboid.
 * The player stands at 0.5 64 0.5 with yaw 0, which in Minecraft looks along +z, so blocks at
 * positive z are ahead.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

class VisionTest {
    /**
     * Static, so the count runs across tests and no world name repeats in one run.
     */
    private static int worlds;

    /** Each test starts in a new empty world with nothing tracked and X-ray on. */
    @BeforeEach
    void freshWorld() {
        // GlowState is static and shared with other tests, so it is cleared before X-ray is
        // switched on.
        GlowState.reset();
        GlowState.setXrayEnabled(true);
        Game.run("world v" + worlds++, "tp 0.5 64 0.5 0 0", "tick");
    }

    private static List<String> lines(String out, String colour) {
        return out.lines().filter(l -> l.startsWith("line ") && l.contains("colour " + colour)).toList();
    }

    /** J3: a tracked ore in view is seen; one behind a wall, a buried one, one behind the player and one beyond 32 blocks are not. */
    @Test
    void onlyOresInViewAndInReachAreSeen() {
        // Of five diamond ores only 0 65 5 should count: -3 65 10 sits behind the stone wall at z
        // 8, 3 62 6 is enclosed in stone, 0 65 -5 is behind the player, and 20 65 30 is √(20²+30²)
        // ≈ 36 blocks off, past 32.
        String out = Game.run("setblock 0 65 5 minecraft:diamond_ore", "key H",
                "fill -8 55 8 0 75 8 minecraft:stone", "setblock -3 65 10 minecraft:diamond_ore",
                "fill 2 61 5 4 63 7 minecraft:stone", "setblock 3 62 6 minecraft:diamond_ore",
                "setblock 0 65 -5 minecraft:diamond_ore", "setblock 20 65 30 minecraft:diamond_ore",
                "tick 10", "gizmos");
        assertTrue(GlowState.isSeen(block("diamond_ore"), BlockPos.asLong(0, 65, 5)));
        assertEquals(1, GlowState.totalSeen(), out);
        // Seen edges are drawn on top, at width 2.5, in diamond ore's colour FF55FFFF.
        assertTrue(out.contains("line (0, 65, 5) (1, 65, 5) colour FF55FFFF width 2.5 onTop true"), out);
        assertTrue(lines(out, "FF55FFFF").stream().allMatch(l -> l.matches("line \\([01], 6[56], 5\\) \\([01], 6[56], 5\\).*")), out);
    }

    /** J4: a full box gets one hull, an L shape per-block edges without seams between cells, fills, a beam only beyond 12 blocks, the spec's colour. */
    @Test
    void outlinesFollowClusterShapeDistanceAndSpec() {
        GlowState.addTarget(block("gold_ore"), 0xFF123456);
        GlowState.addTarget(block("iron_ore"), GlowColors.forBlock(block("iron_ore")));
        GlowState.addTarget(block("emerald_ore"), GlowColors.forBlock(block("emerald_ore")));
        // Gold fills a 2x2x1 box and iron forms an L of three blocks. The emerald lies about 20
        // blocks ahead, beyond the 12 that start a beam.
        String out = Game.run("fill -2 65 6 -1 66 6 minecraft:gold_ore",
                "fill 2 65 6 3 65 6 minecraft:iron_ore", "setblock 3 66 6 minecraft:iron_ore",
                "setblock 0 65 20 minecraft:emerald_ore", "tick 10", "gizmos");
        List<String> hull = lines(out, "FF123456");
        assertEquals(7, hull.size(), out);
        // The hull uses only the gold box's outer corners: x -2 or 0, y 65 or 67, and z 6 or 7.
        assertTrue(hull.stream().allMatch(l -> l.matches("line \\((-2|0), 6[57], [67]\\) \\((-2|0), 6[57], [67]\\).*")), out);
        assertTrue(out.contains("cuboid (-2, 65, 6) (0, 67, 7) stroke 00000000 fill 2D123456"), out);
        List<String> ell = lines(out, "FFDDDDDD");
        assertTrue(ell.stream().anyMatch(l -> l.startsWith("line (3, 65, 6) (3, 66, 6)")), out);
        // These three edges lie where two cells of the L meet, so they must not appear.
        assertFalse(ell.stream().anyMatch(l -> l.startsWith("line (3, 65, 7) (3, 66, 7)")
                || l.startsWith("line (4, 66, 6) (4, 66, 7)") || l.startsWith("line (3, 65, 6) (3, 65, 7)")), out);
        assertEquals(3, out.lines().filter(l -> l.startsWith("cuboid") && l.contains("DDDDDD")).count(), out);
        List<String> beams = out.lines().filter(l -> l.contains("width 3.0")).toList();
        assertEquals(1, beams.size(), out);
        // The beam rises from the emerald block's top centre at y 66 to y 96, 30 blocks up.
        assertTrue(beams.get(0).startsWith("line (0.50, 66, 20.50) (0.50, 96, 20.50)"), out);
    }

    /** J22: while debug is on, scans, ray results (seen or hidden) and the summary are logged; off again, nothing. */
    @Test
    void debugLogsWhileOn() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Debug output goes to System.err, so it is captured here and restored in finally for
        // later tests.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            // This is a toggle: the second call below turns debug off again, and without it later
            // tests would log too.
            GlowVision.toggleDebug();
            Game.run("setblock 0 65 5 minecraft:diamond_ore", "key H", "fill -8 55 8 0 75 8 minecraft:stone",
                    "setblock -3 65 10 minecraft:diamond_ore", "tick 100");
            String on = log.toString(StandardCharsets.UTF_8);
            assertTrue(on.contains("[GLOW/scan]") && on.contains("Gesehen=1"), on);
            // The distances fit block centres seen from the player at x 0.5, z 0.5: 5 to the
            // centre of 0 65 5, and √(3²+10²) ≈ 10.4 to that of -3 65 10.
            assertTrue(on.contains("@ 0,65,5 | dist=5.0 | SICHTBAR") && on.contains("@ -3,65,10 | dist=10.4 | VERDECKT"), on);
            GlowVision.toggleDebug();
            log.reset();
            Game.run("setblock 2 65 5 minecraft:diamond_ore", "tick 100");
            assertFalse(log.toString(StandardCharsets.UTF_8).contains("[GLOW/"), log.toString(StandardCharsets.UTF_8));
        } finally {
            System.setErr(err);
        }
    }

    /** J4: with X-ray off nothing is drawn on top; a rainbow spec changes colour with game time. */
    @Test
    void xrayOffAndRainbowColour() {
        GlowState.addTarget(block("coal_ore"), GlowColorSpec.rainbow());
        GlowState.setXrayEnabled(false);
        // The rainbow colour follows game time, so the same edge drawn 20 ticks later must carry
        // another colour.
        String first = Game.run("setblock 0 65 5 minecraft:coal_ore", "tick 10", "gizmos");
        String later = Game.run("tick 20", "gizmos");
        assertTrue(first.contains("line (0, 65, 5) (1, 65, 5)"), first);
        assertFalse(first.contains("onTop true") || later.contains("onTop true"), first + later);
        String colour = first.lines().filter(l -> l.startsWith("line (0, 65, 5) (1, 65, 5)")).findFirst().orElseThrow();
        assertFalse(later.contains(colour), later);
        assertTrue(later.contains("line (0, 65, 5) (1, 65, 5)"), later);
    }
}
