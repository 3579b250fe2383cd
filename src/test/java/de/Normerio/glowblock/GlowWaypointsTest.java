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
    /** J10 rule: add is true once per position and world, false with no world; finds count once a world. */
    @Test
    void addCountsOncePerWorld() {
        Game.run();
        Block ore = block("gold_ore");
        long p = BlockPos.asLong(300, 10, 300);
        GlowState.checkWorldChange(null);
        assertFalse(GlowWaypoints.add(ore, p));

        Game.run("world WpA", "tick");
        GlowState.addTarget(ore, 0xFFFFD700);
        GlowState.markSeen(ore, p);
        assertFalse(GlowWaypoints.add(ore, p));
        assertTrue(GlowWaypoints.add(block("iron_ore"), p));
        GlowState.clearSeen();
        GlowState.markSeen(ore, p);
        assertTrue(GlowState.isSeen(ore, p));
        assertEquals(1, GlowStats.found(ore), "a stored position is not found again");

        Game.run("world WpB", "tick");
        assertFalse(GlowState.isSeen(ore, p));
        GlowState.markSeen(ore, p);
        assertEquals(1, GlowStats.found(ore));
        GlowState.removeTarget(ore);
    }

    /** J10 rule: remove drops one position; restoreFor is silent; the file reads back on re-entry. */
    @Test
    void removeRestoreAndFile() throws IOException {
        Game.run("world WpC", "tick");
        Block ore = block("emerald_ore");
        long p1 = BlockPos.asLong(400, 10, 400), p2 = BlockPos.asLong(401, 10, 400);
        GlowState.addTarget(ore, 0xFF55FF55);
        GlowState.markSeen(ore, p1);
        GlowState.markSeen(ore, p2);
        GlowState.removeSeen(ore, p1);
        GlowState.removeTarget(ore);
        GlowState.addTarget(ore, 0xFF55FF55);
        assertFalse(GlowState.isSeen(ore, p1));
        assertTrue(GlowState.isSeen(ore, p2));
        assertEquals(2, GlowStats.found(ore));

        Game.run("world WpD", "tick");
        assertFalse(GlowState.isSeen(ore, p2));
        String saved = Files.readString(Game.config("glowblock/waypoints/WpC_minecraft_overworld.json"));
        assertEquals("[" + p2 + "]", JsonParser.parseString(saved).getAsJsonObject().get("minecraft:emerald_ore").toString());

        Game.run("world WpC", "tick");
        assertTrue(GlowState.isSeen(ore, p2));
        assertEquals(1, GlowState.getSeenPositions(ore).size());
        assertEquals(2, GlowStats.found(ore));
        GlowState.removeTarget(ore);
    }
}
