/*
 * Checks waypoints, the per-world record of seen positions of a tracked block. add fails when
 * there is no world, and removeSeen drops one position from the record. Untracking and then
 * re-tracking restores only what remains, and leaving the world writes a file that maps each block
 * id to a JSON array of packed positions.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

class GlowWaypointsTest {
    /** J10 rule: add is false with no world; remove drops one position, and the file holds what is left. */
    @Test
    void addWithoutWorldRemoveAndFile() throws IOException {
        Game.run();
        Block ore = block("emerald_ore");
        long p1 = BlockPos.asLong(400, 10, 400), p2 = BlockPos.asLong(401, 10, 400);
        GlowState.checkWorldChange(null);
        // add returns false while checkWorldChange(null) has left no world loaded.
        assertFalse(GlowWaypoints.add(ore, p1));

        Game.run("world WpC", "tick");
        GlowState.addTarget(ore, 0xFF55FF55);
        GlowState.markSeen(ore, p1);
        GlowState.markSeen(ore, p2);
        GlowState.removeSeen(ore, p1);
        // Untracking and re-tracking brings p2 back from the waypoints without any scan, while p1
        // stays gone.
        GlowState.removeTarget(ore);
        GlowState.addTarget(ore, 0xFF55FF55);
        assertFalse(GlowState.isSeen(ore, p1));
        assertTrue(GlowState.isSeen(ore, p2));

        // Switching to WpD writes WpC's waypoint file, which holds only p2 as its packed long.
        Game.run("world WpD", "tick");
        String saved = Files.readString(GlowStats.worldFile("waypoints", "WpC/minecraft:overworld"));
        assertEquals("[" + p2 + "]", JsonParser.parseString(saved).getAsJsonObject().get("minecraft:emerald_ore").toString());
    }
}
