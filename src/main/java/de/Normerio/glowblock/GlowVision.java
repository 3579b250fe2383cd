package de.Normerio.glowblock;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Smooth glow vision with early-reject optimisations.
 *
 * <h2>Pipeline</h2>
 *
 * <ol>
 *   <li><b>Candidate collection</b> (every SCAN_INTERVAL_TICKS) — iterates
 *       chunk sections (16³) and skips sections whose palette cannot contain
 *       a tracked block. For each tracked block, applies stacked filters in
 *       cheap → expensive order:
 *       <ol>
 *         <li>⚡ tracked check (hash lookup)</li>
 *         <li>⚡ seen / queued / cooldown checks (hash lookups)</li>
 *         <li>🔍 buried check — at least one neighbour must not be an opaque full block</li>
 *         <li>🔍 camera-cone test — must be within the view cone</li>
 *       </ol>
 *       Only candidates that pass all filters make it into the raycast queue.</li>
 *   <li><b>Raycast queue processing</b> (every tick) — at most
 *       RAYCAST_BUDGET_PER_TICK entries get a full raycast check.</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class GlowVision {

    private static final int      SCAN_RADIUS          = 32;
    /**
     * Used for the spherical clip without a square root: 32 * 32 = 1024.
     */
    private static final int      SCAN_RADIUS_SQ       = SCAN_RADIUS * SCAN_RADIUS;
    /** Cosine of the view-cone half-angle (about 72.5°). */
    private static final double   COS_HALF_FOV         = 0.3;
    /**
     * At 20 ticks per second, this scans 5 times a second.
     */
    private static final int      SCAN_INTERVAL_TICKS  = 4;
    /** Max raycast checks per tick. */
    private static final int      RAYCAST_BUDGET_PER_TICK = 40;
    /**
     * Max candidate queue size — hard cap on the number of queued
     * positions. Each entry is a primitive {@code long} (8 bytes).
     */
    private static final int      MAX_QUEUE_SIZE       = 4096;
    /**
     * Max probe rays per candidate, including the centre ray.
     * Stop as soon as one hits.
     */
    private static final int      MAX_PROBES_PER_BLOCK = 6;
    /**
     * Ticks to wait before re-testing a block that just failed its
     * visibility check.
     */
    private static final int      FAILURE_COOLDOWN_TICKS = 20;

    /** Reusable cursor — never store it. */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();
    /** Separate reusable for neighbour / per-axis probing. */
    private static final BlockPos.MutableBlockPos PROBE  = new BlockPos.MutableBlockPos();

    /** Queue of packed positions to raycast, consumed from the end. Primitive longs — no autoboxing. */
    private static final LongArrayList pendingRaycasts = new LongArrayList();
    /** Set mirroring {@code pendingRaycasts} for O(1) dedup. */
    private static final LongOpenHashSet pendingSet = new LongOpenHashSet();
    /**
     * Per-position cooldown: if a position fails its check, the tick
     * counter value until which it is not tried again. Prevents failed
     * candidates from being re-queued every scan cycle.
     */
    private static final Long2LongOpenHashMap failureCooldown = new Long2LongOpenHashMap();

    /**
     * Advances only while a world and at least one target exist, so cooldowns count active ticks
     * only.
     */
    private static int     tickCounter = 0;
    private static boolean debug       = false;
    private static int     dbgCandidates = 0;
    private static int     dbgAccepted   = 0;  // visible → added to seen
    private static int     dbgRejected   = 0;  // visible check failed
    private static int     dbgBuried     = 0;  // skipped as fully buried

    private GlowVision() {}

    // ──────────────────────────────────────────────────────────────

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(GlowVision::onTick);
    }

    /**
     * Counters are zeroed on every toggle, so each debug session starts its statistics from zero.
     */
    public static boolean toggleDebug() {
        debug         = !debug;
        dbgBuried     = 0;
        dbgRejected   = 0;
        dbgAccepted   = 0;
        dbgCandidates = 0;
        return debug;
    }

    public static boolean isDebug() { return debug; }

    // ──────────────────────────────────────────────────────────────

    private static void onTick(Minecraft client) {
        ClientLevel world = client.level;
        if (world == null || client.player == null) {
            // Queued positions and cooldowns belong to a world that is no longer there.
            invalidateQueue();
            return;
        }

        // Runs before the target check, so seen positions are cleared on a level change even when
        // no targets exist.
        GlowState.checkWorldChange(world);
        if (!GlowState.hasAnyTarget()) {
            invalidateQueue();
            return;
        }

        tickCounter++;

        Vec3 eyePos  = client.player.getEyePosition(1.0f);
        Vec3 lookDir = client.player.getViewVector(1.0f);

        // ── Candidate collection (every N ticks) ──
        if (tickCounter % SCAN_INTERVAL_TICKS == 0) {
            // This only bounds the map's size. isOnCooldown already ignores expired entries.
            cleanupCooldowns();
            int before = pendingRaycasts.size();
            collectCandidates(world, client.player.blockPosition(), eyePos, lookDir);
            // Only collectCandidates adds to the queue, so the size difference equals the number
            // newly queued.
            int added = pendingRaycasts.size() - before;
            if (debug && added > 0) {
                dbgCandidates += added;
                GlowBlockMod.LOGGER.info(
                        "[GLOW/scan] +{} Kandidaten, Queue={}", added, pendingRaycasts.size());
            }
        }

        // ── Raycast queue processing ──
        processRaycastQueue(client, world, eyePos);

        // Every 100 ticks, about every 5 seconds.
        if (debug && tickCounter % 100 == 0) {
            GlowBlockMod.LOGGER.info(
                    "[GLOW/stats] Kandidaten={} Sichtbar={} Verdeckt={} Eingeschlossen={} | Gesehen={}",
                    dbgCandidates, dbgAccepted, dbgRejected, dbgBuried,
                    GlowState.totalSeen());
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Candidate collection via chunk sections (16³)
    // ──────────────────────────────────────────────────────────────

    private static void collectCandidates(Level world, BlockPos playerPos,
                                          Vec3 eyePos, Vec3 lookDir) {
        int minX = playerPos.getX() - SCAN_RADIUS;
        int maxX = playerPos.getX() + SCAN_RADIUS;
        // Y is clamped to the world's vertical limits; X and Z are not.
        int minY = Math.max(world.getMinY(), playerPos.getY() - SCAN_RADIUS);
        int maxY = Math.min(world.getMaxY(), playerPos.getY() + SCAN_RADIUS);
        int minZ = playerPos.getZ() - SCAN_RADIUS;
        int maxZ = playerPos.getZ() + SCAN_RADIUS;

        int minCX = SectionPos.blockToSectionCoord(minX);
        int maxCX = SectionPos.blockToSectionCoord(maxX);
        int minCZ = SectionPos.blockToSectionCoord(minZ);
        int maxCZ = SectionPos.blockToSectionCoord(maxZ);
        int minCY = SectionPos.blockToSectionCoord(minY);
        int maxCY = SectionPos.blockToSectionCoord(maxY);

        for (int cx = minCX; cx <= maxCX; cx++) {
            for (int cz = minCZ; cz <= maxCZ; cz++) {
                LevelChunk chunk = world.getChunkSource().getChunk(cx, cz, false);
                if (chunk == null) continue;

                LevelChunkSection[] sections = chunk.getSections();
                // cy is absolute world section coordinate; map to array index.
                for (int cy = minCY; cy <= maxCY; cy++) {
                    int idx = chunk.getSectionIndexFromSectionY(cy);
                    // Section indices outside the array are skipped so the array read below cannot
                    // go out of bounds.
                    if (idx < 0 || idx >= sections.length) continue;
                    LevelChunkSection section = sections[idx];
                    if (section == null || section.hasOnlyAir()) continue;
                    // Palette check: if no block in this section can be a tracked
                    // block type, skip the entire 4096-block iteration.
                    if (!section.maybeHas(s -> GlowState.isTracked(s.getBlock()))) continue;

                    // The whole scan box is passed down; scanSection clips it to this section.
                    scanSection(world, section, cx, cy, cz, minX, maxX, minY, maxY, minZ, maxZ,
                                playerPos, eyePos, lookDir);
                }
            }
        }
    }

    /**
     * Inner loop over a single 16³ section. Coordinates within the section
     * are iterated in y, z, x order (x innermost) so the section's internal
     * paletted storage is read sequentially.
     */
    private static void scanSection(Level world, LevelChunkSection section,
                                    int cx, int cy, int cz,
                                    int minX, int maxX, int minY, int maxY, int minZ, int maxZ,
                                    BlockPos playerPos, Vec3 eyePos, Vec3 lookDir) {

        int baseX = SectionPos.sectionToBlockCoord(cx);
        int baseY = SectionPos.sectionToBlockCoord(cy);
        int baseZ = SectionPos.sectionToBlockCoord(cz);

        // Clip iteration ranges to the scan box.
        int lxMin = Math.max(0, minX - baseX);
        // Example: player x=100 gives minX=68 and maxX=132. A section based at x=128 gets lxMin=0
        // and lxMax=min(15, 4)=4.
        int lxMax = Math.min(15, maxX - baseX);
        int lyMin = Math.max(0, minY - baseY);
        int lyMax = Math.min(15, maxY - baseY);
        int lzMin = Math.max(0, minZ - baseZ);
        int lzMax = Math.min(15, maxZ - baseZ);

        for (int ly = lyMin; ly <= lyMax; ly++) {
            int wy = baseY + ly;
            int dy = wy - playerPos.getY();
            for (int lz = lzMin; lz <= lzMax; lz++) {
                int wz = baseZ + lz;
                int dz = wz - playerPos.getZ();
                for (int lx = lxMin; lx <= lxMax; lx++) {
                    int wx = baseX + lx;
                    int dx = wx - playerPos.getX();

                    // Spherical-clip to match scan radius exactly.
                    if (dx*dx + dy*dy + dz*dz > SCAN_RADIUS_SQ) continue;

                    BlockState state = section.getBlockState(lx, ly, lz);
                    Block block = state.getBlock();
                    if (!GlowState.isTracked(block)) continue;

                    // Packing happens only after the tracked check, so untracked blocks cost a
                    // single lookup.
                    long packed = BlockPos.asLong(wx, wy, wz);
                    // ⚡ Early reject 1: already seen → skip
                    if (GlowState.isSeen(block, packed)) continue;
                    // ⚡ Early reject 1b: already queued → skip
                    if (pendingSet.contains(packed)) continue;
                    // ⚡ Early reject 1c: failed recently → cooled down
                    if (isOnCooldown(packed)) continue;

                    // 🔍 Early reject 2: fully buried — every neighbour is an
                    //    opaque full block. Skip before the camera-cone math.
                    if (!isExposedToAir(world, wx, wy, wz)) {
                        dbgBuried++;
                        // Cool down for 100 ticks before re-testing.
                        failureCooldown.put(packed, tickCounter + 100L);
                        continue;
                    }

                    // 🔍 Early reject 3: camera cone (FOV)
                    double bx = wx + 0.5, by = wy + 0.5, bz = wz + 0.5;
                    double dx2 = bx - eyePos.x;
                    double dy2 = by - eyePos.y;
                    double dz2 = bz - eyePos.z;
                    double d  = Math.sqrt(dx2*dx2 + dy2*dy2 + dz2*dz2);
                    // Also guards the division by d on the next line.
                    if (d < 1e-4) continue;  // eye inside block
                    // This equals the cosine of the angle only if lookDir has length 1.
                    double dot = (dx2 * lookDir.x + dy2 * lookDir.y + dz2 * lookDir.z) / d;
                    // Example: a block 90° off the view axis gives dot=0 < 0.3, so it is rejected.
                    if (dot < COS_HALF_FOV) continue;

                    // ✅ Survived all filters → enqueue for raycast
                    if (pendingRaycasts.size() >= MAX_QUEUE_SIZE) return;
                    // The list and pendingSet must always change together, or deduplication
                    // breaks.
                    pendingRaycasts.add(packed);
                    pendingSet.add(packed);
                }
            }
        }
    }

    // ──────────────────────────────────────────────────────────────
    // Exposed-to-air test
    // ──────────────────────────────────────────────────────────────

    /** True if at least one of the 6 in-world face-neighbours is not an opaque full block. */
    private static boolean isExposedToAir(Level world, int x, int y, int z) {
        // Neighbours above or below the world are skipped and never count as exposure. A block at
        // the world's edge is buried if its in-world neighbours all block it.
        for (Direction dir : Direction.values()) {
            int nx = x + dir.getStepX();
            int ny = y + dir.getStepY();
            int nz = z + dir.getStepZ();
            // Skip out-of-world neighbours.
            if (ny < world.getMinY() || ny > world.getMaxY()) continue;
            PROBE.set(nx, ny, nz);
            BlockState s = world.getBlockState(PROBE);
            if (!s.isSolidRender()) return true;
        }
        return false;
    }

    // ──────────────────────────────────────────────────────────────
    // Raycast queue processing
    // ──────────────────────────────────────────────────────────────

    private static void processRaycastQueue(Minecraft client, Level world, Vec3 eyePos) {
        // The budget is fixed before popping: at most 40 raycasts per tick, or 800 a second.
        int budget = Math.min(RAYCAST_BUDGET_PER_TICK, pendingRaycasts.size());

        for (int i = 0; i < budget; i++) {
            // Entries are popped from the end, which is O(1); the most recently queued candidates
            // are tested first.
            long packed = pendingRaycasts.removeLong(pendingRaycasts.size() - 1);
            // Removing it here lets the position be queued again on a later scan.
            pendingSet.remove(packed);

            // checkVisibility uses PROBE, not CURSOR, so CURSOR still holds this position when the
            // debug log below reads it.
            CURSOR.set(packed);
            BlockState state = world.getBlockState(CURSOR);
            Block block = state.getBlock();

            // Re-validate: block may have changed or already been marked seen.
            if (!GlowState.isTracked(block) || GlowState.isSeen(block, packed)) continue;

            boolean visible = checkVisibility(client, world, eyePos, CURSOR, packed);
            if (debug) {
                GlowBlockMod.LOGGER.info(
                        "[GLOW/ray] {} @ {},{},{} | dist={} | {}",
                        blockName(block),
                        CURSOR.getX(), CURSOR.getY(), CURSOR.getZ(),
                        String.format("%.1f", Math.sqrt(eyePos.distanceToSqr(Vec3.atCenterOf(CURSOR)))),
                        visible ? "SICHTBAR" : "VERDECKT");
            }
            if (visible) {
                GlowState.markSeen(block, packed);
                dbgAccepted++;
            } else {
                dbgRejected++;
                // Throttle the re-test: without this, every failed candidate
                // would be re-queued on the next collectCandidates scan and
                // re-tested over and over. 20 ticks = 1 second of cooldown.
                failureCooldown.put(packed, tickCounter + FAILURE_COOLDOWN_TICKS);
            }
        }
    }

    /**
     * Raycast visibility test:
     *
     * <ol>
     *   <li>{@link #probe} tests the block centre.</li>
     *   <li>If that fails, probe points just outside the faces whose outward
     *       normal points towards the eye and whose neighbour is not an
     *       opaque full block. At most {@code MAX_PROBES_PER_BLOCK} rays in
     *       total; stop on first hit.</li>
     * </ol>
     */
    private static boolean checkVisibility(Minecraft client, Level world,
                                            Vec3 eyePos, BlockPos pos, long packed) {
        // Fast path: block centre.
        Vec3 center = Vec3.atCenterOf(pos);
        if (probe(client, world, eyePos, center, packed)) return true;

        // Fallback: exposed faces.
        int probes = 1;
        for (Direction dir : Direction.values()) {
            if (probes >= MAX_PROBES_PER_BLOCK) break;

            // Only test faces whose outward normal points towards the eye
            // (dot product > 0). Faces facing away physically cannot be
            // the entry point of a ray from the camera.
            double nx = dir.getStepX();
            double ny = dir.getStepY();
            double nz = dir.getStepZ();
            // v points from the block centre to the eye. Faces with a normal·v of zero or less are
            // skipped.
            double vx = eyePos.x - center.x;
            double vy = eyePos.y - center.y;
            double vz = eyePos.z - center.z;
            if (nx * vx + ny * vy + nz * vz <= 0.0) continue;

            // Only probe faces whose neighbour is not an opaque full block
            // — otherwise the ray hits the neighbour first.
            PROBE.set(pos.getX() + dir.getStepX(),
                      pos.getY() + dir.getStepY(),
                      pos.getZ() + dir.getStepZ());
            if (world.getBlockState(PROBE).isSolidRender()) continue;

            // Probe a point 0.51 from the centre along the face normal,
            // i.e. just beyond the face plane (0.5), so the ray does not end
            // exactly on the face.
            Vec3 facePoint = new Vec3(
                    center.x + nx * 0.51,
                    center.y + ny * 0.51,
                    center.z + nz * 0.51);
            probes++;
            if (probe(client, world, eyePos, facePoint, packed)) return true;
        }
        return false;
    }

    /**
     * Raycast probe returning {@code true} if nothing is hit between
     * {@code from} and {@code to}, or if the first block hit is
     * {@code targetPacked}.
     */
    private static boolean probe(Minecraft client, Level world,
                                  Vec3 from, Vec3 to, long targetPacked) {
        // A new context is built per ray, from the eye to the probe point, with the player as the
        // context entity.
        ClipContext ctx = new ClipContext(
                from, to,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                client.player);
        BlockHitResult hit = world.clip(ctx);
        // A ray that hits nothing counts as visible.
        if (hit.getType() != HitResult.Type.BLOCK) return true;   // nothing hit → path is clear
        // If the ray hits a block, it counts only when that block is the target position itself.
        return hit.getBlockPos().asLong() == targetPacked;
    }

    // ──────────────────────────────────────────────────────────────
    // Cooldown helpers
    // ──────────────────────────────────────────────────────────────

    private static boolean isOnCooldown(long packed) {
        // A missing entry defaults to 0, which never exceeds tickCounter, so positions that never
        // failed are not on cooldown.
        long until = failureCooldown.getOrDefault(packed, 0L);
        return until > tickCounter;
    }

    /** Drop entries whose cooldown has expired so the map doesn't grow. */
    private static void cleanupCooldowns() {
        if (failureCooldown.isEmpty()) return;
        // Uses the same boundary as isOnCooldown: an entry expires once its tick value is less
        // than or equal to tickCounter.
        failureCooldown.long2LongEntrySet().removeIf(e -> e.getLongValue() <= tickCounter);
    }

    // ──────────────────────────────────────────────────────────────

    private static String blockName(Block b) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(b);
        return id == null ? b.toString() : id.getPath();
    }

    /** Flushes the raycast queue, the dedup set and all cooldowns. */
    public static void invalidateQueue() {
        // All three are cleared together so the list and set stay mirrored; failed positions
        // become eligible again at once.
        pendingRaycasts.clear();
        pendingSet.clear();
        failureCooldown.clear();
    }
}
