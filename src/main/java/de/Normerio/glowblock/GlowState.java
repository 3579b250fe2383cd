package de.Normerio.glowblock;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import it.unimi.dsi.fastutil.longs.LongSets;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Holds the set of target blocks (each with a color spec), the per-block in-memory
 * set of block positions seen for that target, and a cache of connected-component
 * clusters used to draw outlines.
 */
public final class GlowState {

    /** Contiguous cluster of same-type blocks, with precomputed render geometry. */
    public static final class Cluster {
        /**
         * Each cluster owns a fresh set built by computeClusters, separate from the per-block seen
         * set.
         */
        public final LongOpenHashSet positions;
        public final int minX, minY, minZ, maxX, maxY, maxZ;
        public final double centerX, centerY, centerZ;
        public final double beamX, beamY, beamZ;
        public final int count;

        Cluster(LongOpenHashSet positions, int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
            this.positions = positions;
            this.minX = minX; this.minY = minY; this.minZ = minZ;
            this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
            // Block coordinates are min corners, so for x 10..12 (spanning 10 to 13) the center is
            // (10 + 12) / 2 + 0.5 = 11.5.
            this.centerX = (minX + maxX) / 2.0 + 0.5;
            this.centerY = (minY + maxY) / 2.0 + 0.5;
            this.centerZ = (minZ + maxZ) / 2.0 + 0.5;
            // The beam starts on the top face of the highest block, above the cluster's center.
            this.beamX = centerX; this.beamY = maxY + 1; this.beamZ = centerZ;
            // Used by the renderer's full-box test against the bounding-box volume.
            this.count = positions.size();
        }
    }

    /**
     * The key set of this map defines which blocks are tracked. Every tracked block also has a
     * seenPositions entry, created in addTarget.
     */
    private static final Object2ObjectOpenHashMap<Block, GlowColorSpec> targetSpecs = new Object2ObjectOpenHashMap<>();
    private static final Map<Block, LongOpenHashSet> seenPositions = new Object2ObjectOpenHashMap<>();
    private static final Map<Block, List<Cluster>> clustersCache = new Object2ObjectOpenHashMap<>();
    /**
     * Blocks whose seen set changed since their clusters were last computed.
     */
    private static final Set<Block> clustersDirty = new HashSet<>();
    /**
     * Compared by identity to detect a level switch.
     */
    private static Object currentLevelKey = null;
    /**
     * Colors keyed by registry id string; removeTarget and reset leave them in place, so a
     * re-added block keeps its color.
     */
    private static final Map<String, GlowColorSpec> savedSpecs = new HashMap<>();

    private static boolean xrayEnabled = true;

    private static boolean beamsEnabled = true;

    private static boolean fillEnabled = true;

    private static float strokeWidth = 2.5f;

    private static boolean distanceFadeEnabled = true;

    private static boolean statsEnabled = true;

    private GlowState() {}

    public static void addTarget(Block block, GlowColorSpec spec) {
        if (block == null) return;
        // A missing spec falls back to the same default that getSpec returns.
        if (spec == null) spec = GlowColorSpec.solid(GlowColors.DEFAULT);
        targetSpecs.put(block, spec);
        // Capture whether this is a brand-new target before we install the empty seen-set,
        // so waypoints are only restored for new targets.
        boolean isNew = !seenPositions.containsKey(block);
        // Re-adding an existing target only replaces its spec; its seen positions are kept.
        seenPositions.computeIfAbsent(block, k -> new LongOpenHashSet());
        // The saved copy is separate from the live spec, so later changes to the live spec don't
        // alter the saved one.
        saveSpecForBlock(block, spec);
        if (isNew) {
            GlowWaypoints.restoreFor(block);
        }
    }

    public static void addTarget(Block block, int argbColor) {
        addTarget(block, GlowColorSpec.solid(argbColor));
    }

    public static void addTargetWithSavedColor(Block block) {
        GlowColorSpec spec = getSavedSpec(block);
        // Copied so the tracked target does not share the saved spec object.
        addTarget(block, spec.copy());
    }

    public static boolean removeTarget(Block block) {
        boolean had = targetSpecs.containsKey(block);
        targetSpecs.remove(block);
        // Drops all per-block state, so a later re-add counts as new and restores waypoints.
        seenPositions.remove(block);
        clustersCache.remove(block);
        clustersDirty.remove(block);
        return had;
    }

    public static boolean isTracked(Block block) {
        return targetSpecs.containsKey(block);
    }

    public static Set<Block> getTrackedBlocks() {
        // This is a read-only view of the live key set, not a snapshot.
        return Collections.unmodifiableSet(targetSpecs.keySet());
    }

    public static GlowColorSpec getSpec(Block block) {
        GlowColorSpec spec = targetSpecs.get(block);
        return spec != null ? spec : GlowColorSpec.solid(GlowColors.DEFAULT);
    }

    public static boolean hasAnyTarget() {
        return !targetSpecs.isEmpty();
    }

    public static boolean isXrayEnabled() { return xrayEnabled; }
    public static void setXrayEnabled(boolean v) { xrayEnabled = v; }

    public static boolean isBeamsEnabled() { return beamsEnabled; }
    public static void setBeamsEnabled(boolean v) { beamsEnabled = v; }

    public static boolean isFillEnabled() { return fillEnabled; }
    public static void setFillEnabled(boolean v) { fillEnabled = v; }

    public static boolean isDistanceFadeEnabled() { return distanceFadeEnabled; }
    public static void setDistanceFadeEnabled(boolean v) { distanceFadeEnabled = v; }

    public static boolean isStatsEnabled() { return statsEnabled; }
    public static void setStatsEnabled(boolean v) { statsEnabled = v; }

    public static float getStrokeWidth() { return strokeWidth; }
    public static void setStrokeWidth(float v) {
        // NaN is ignored; other values are clamped to 0.5..8, e.g. 10 becomes 8.
        if (Float.isNaN(v)) return;
        strokeWidth = Math.max(0.5f, Math.min(8.0f, v));
    }

    private static void saveSpecForBlock(Block block, GlowColorSpec spec) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) {
            savedSpecs.put(id.toString(), spec.copy());
        }
    }

    public static GlowColorSpec getSavedSpec(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) {
            GlowColorSpec saved = savedSpecs.get(id.toString());
            if (saved != null) return saved;
        }
        // With no saved spec, falls back to the per-block default color.
        return GlowColorSpec.solid(GlowColors.forBlock(block));
    }

    public static void putSavedSpec(String blockId, GlowColorSpec spec) {
        savedSpecs.put(blockId, spec);
    }

    public static Map<String, GlowColorSpec> getAllSavedSpecs() {
        return Collections.unmodifiableMap(savedSpecs);
    }

    public static void markSeen(Block block, long packedPos) {
        LongOpenHashSet set = seenPositions.get(block);
        // Positions of untracked blocks are ignored, and duplicates change nothing.
        if (set != null && set.add(packedPos)) {
            clustersDirty.add(block);
            // A find is counted only when the waypoint store reports the position as new.
            if (GlowWaypoints.add(block, packedPos)) {
                GlowStats.recordFound(block);
            }
        }
    }

    /**
     * Silent variant of markSeen: re-adds a seen position without the waypoint and
     * stats side effects.
     */
    static void restoreSeen(Block block, long packedPos) {
        LongOpenHashSet set = seenPositions.get(block);
        if (set != null && set.add(packedPos)) {
            clustersDirty.add(block);
        }
    }

    public static boolean isSeen(Block block, long packedPos) {
        LongOpenHashSet set = seenPositions.get(block);
        return set != null && set.contains(packedPos);
    }

    public static void removeSeen(Block block, long packedPos) {
        LongOpenHashSet set = seenPositions.get(block);
        if (set != null && set.remove(packedPos)) {
            clustersDirty.add(block);
        }
        // The waypoint is removed even when the position was not in the seen set.
        GlowWaypoints.remove(block, packedPos);
    }

    public static LongSet getSeenPositions(Block block) {
        LongOpenHashSet set = seenPositions.get(block);
        return set == null ? LongSets.EMPTY_SET : LongSets.unmodifiable(set);
    }

    public static int totalSeen() {
        int total = 0;
        for (LongOpenHashSet s : seenPositions.values()) total += s.size();
        return total;
    }

    public static List<Cluster> getClusters(Block block) {
        List<Cluster> cached = clustersCache.get(block);
        // Clusters are rebuilt only when the block is dirty or not cached yet; otherwise the same
        // list object is returned.
        if (cached != null && !clustersDirty.contains(block)) {
            return cached;
        }
        LongOpenHashSet positions = seenPositions.get(block);
        if (positions == null || positions.isEmpty()) {
            // An empty result is cached too, so it is not recomputed until the block is marked
            // dirty again.
            clustersCache.put(block, Collections.emptyList());
            clustersDirty.remove(block);
            return Collections.emptyList();
        }
        List<Cluster> computed = computeClusters(positions);
        clustersCache.put(block, computed);
        clustersDirty.remove(block);
        return computed;
    }

    private static List<Cluster> computeClusters(LongOpenHashSet positions) {
        // Works on a copy, so the seen set is unchanged and each position ends up in exactly one
        // cluster.
        LongOpenHashSet remaining = new LongOpenHashSet(positions);
        List<Cluster> result = new ArrayList<>();
        LongArrayFIFOQueue queue = new LongArrayFIFOQueue();

        // 6-connectivity offsets: ±x, ±y, ±z
        int[] ndx = {1, -1, 0, 0, 0, 0};
        int[] ndy = {0, 0, 1, -1, 0, 0};
        int[] ndz = {0, 0, 0, 0, 1, -1};

        while (!remaining.isEmpty()) {
            // Any remaining position can seed a flood fill; the order of clusters follows hash
            // iteration order.
            long start = remaining.iterator().nextLong();
            remaining.remove(start);
            queue.enqueue(start);

            LongOpenHashSet cluster = new LongOpenHashSet();
            cluster.add(start);

            int sx = BlockPos.getX(start);
            int sy = BlockPos.getY(start);
            int sz = BlockPos.getZ(start);
            int minX = sx, maxX = sx, minY = sy, maxY = sy, minZ = sz, maxZ = sz;

            while (!queue.isEmpty()) {
                long p = queue.dequeueLong();
                int x = BlockPos.getX(p);
                int y = BlockPos.getY(p);
                int z = BlockPos.getZ(p);
                for (int i = 0; i < 6; i++) {
                    int nx = x + ndx[i];
                    int ny = y + ndy[i];
                    int nz = z + ndz[i];
                    long np = BlockPos.asLong(nx, ny, nz);
                    // remove returns true only for unvisited cells, so each cell is enqueued once
                    // and the bounds grow only on new cells.
                    if (remaining.remove(np)) {
                        cluster.add(np);
                        queue.enqueue(np);
                        if (nx < minX) minX = nx;
                        if (nx > maxX) maxX = nx;
                        if (ny < minY) minY = ny;
                        if (ny > maxY) maxY = ny;
                        if (nz < minZ) minZ = nz;
                        if (nz > maxZ) maxZ = nz;
                    }
                }
            }
            result.add(new Cluster(cluster, minX, minY, minZ, maxX, maxY, maxZ));
        }
        return result;
    }

    public static void checkWorldChange(Object level) {
        // Any change of level object, including to or from null, clears seen positions.
        if (level != currentLevelKey) {
            clearSeen();
            currentLevelKey = level;
            // A non-Level key is passed on as null.
            GlowWaypoints.enterLevel(level instanceof Level l ? l : null);
        }
    }

    public static void clearSeen() {
        for (Map.Entry<Block, LongOpenHashSet> e : seenPositions.entrySet()) {
            // Targets and their sets stay; only positions are emptied, and every block is marked
            // dirty so no stale clusters are served.
            e.getValue().clear();
            clustersDirty.add(e.getKey());
        }
    }

    public static void reset() {
        // Drops targets and all position and cluster state; saved specs and the current level key
        // stay as they are.
        targetSpecs.clear();
        seenPositions.clear();
        clustersCache.clear();
        clustersDirty.clear();
    }
}
