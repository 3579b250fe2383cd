/*
 * Checks how GlowState groups the seen positions of one tracked block into clusters, and when it
 * rebuilds or drops them. Both tests mark positions through see, which packs coordinates with
 * BlockPos.asLong, then read the clusters back from getClusters. Setup resets all state and tracks
 * only diamond ore, so counts never carry over from one test to the next.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Comparator;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

class GlowStateTest {
    private static final Block ORE = block("diamond_ore");

    private static void see(int x, int y, int z) {
        GlowState.markSeen(ORE, BlockPos.asLong(x, y, z));
    }

    @BeforeEach
    void clean() {
        Game.run();
        GlowState.reset();
        GlowState.addTarget(ORE, 0xFF55FFFF);
    }

    /** J4 rule: clusters are 6-connected; a full box has count = box volume, an L shape less. */
    @Test
    void floodFillSixConnected() {
        // A 2×2×2 cube from (100,10,100) to (101,11,101); all eight blocks share faces, so they
        // form one cluster of 8.
        for (int x = 0; x < 2; x++)
            for (int y = 0; y < 2; y++)
                for (int z = 0; z < 2; z++) see(100 + x, 10 + y, 100 + z);
        see(200, 10, 200);
        see(201, 10, 200);
        see(200, 10, 201);
        see(201, 11, 201); // touches the L only along an edge
        // Clusters are sorted by count, largest first, so the checks do not depend on the order
        // getClusters returns.
        List<GlowState.Cluster> cs = GlowState.getClusters(ORE).stream()
                .sorted(Comparator.comparingInt((GlowState.Cluster c) -> c.count).reversed()).toList();
        assertEquals(List.of(8, 3, 1), cs.stream().map(c -> c.count).toList());
        GlowState.Cluster box = cs.get(0), l = cs.get(1);
        assertEquals(List.of(100, 10, 100, 101, 11, 101), List.of(box.minX, box.minY, box.minZ, box.maxX, box.maxY, box.maxZ));
        // The cube's centre values are 101.0, 11.0 and 101.0, the middle of the span 100 to 102
        // that blocks 100 and 101 cover; beamY is 12.0, one above maxY 11.
        assertEquals(List.of(101.0, 11.0, 101.0, 12.0), List.of(box.centerX, box.centerY, box.centerZ, box.beamY));
        // The L's box is 2×1×2, so its volume is 4 while it holds only 3 blocks; the edge-touching
        // block at y 11 is not part of it, or the height would be 2.
        int lVolume = (l.maxX - l.minX + 1) * (l.maxY - l.minY + 1) * (l.maxZ - l.minZ + 1);
        assertEquals(4, lVolume);
    }

    /** J4 rule: clusters are cached until the seen set changes; a level change clears seen positions. */
    @Test
    void clusterCacheAndWorldChange() {
        see(50, 10, 50);
        List<GlowState.Cluster> first = GlowState.getClusters(ORE);
        // Getting the same list instance on a second call shows the cached result is returned
        // while nothing changed.
        assertSame(first, GlowState.getClusters(ORE));
        see(50, 10, 50);
        assertSame(first, GlowState.getClusters(ORE), "a repeated position changes nothing");
        // A new face-adjacent position invalidates the cache and merges into one cluster of 2.
        see(51, 10, 50);
        List<GlowState.Cluster> second = GlowState.getClusters(ORE);
        assertNotSame(first, second);
        assertEquals(2, second.get(0).count);
        // Removing a position also rebuilds the clusters, and the count drops back to 1.
        GlowState.removeSeen(ORE, BlockPos.asLong(51, 10, 50));
        assertEquals(1, GlowState.getClusters(ORE).get(0).count);

        Object level = Minecraft.getInstance().level;
        // Passing the same level object before and after a new mark must leave the seen positions
        // intact.
        GlowState.checkWorldChange(level);
        see(60, 10, 60);
        GlowState.checkWorldChange(level);
        assertTrue(GlowState.isSeen(ORE, BlockPos.asLong(60, 10, 60)), "same level keeps positions");
        // A different level object clears every seen position and cluster, yet the block stays
        // tracked.
        GlowState.checkWorldChange(new Object());
        assertEquals(0, GlowState.totalSeen());
        assertTrue(GlowState.getClusters(ORE).isEmpty());
        assertTrue(GlowState.isTracked(ORE));
    }
}
