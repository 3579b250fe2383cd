package de.Normerio.glowblock;

import it.unimi.dsi.fastutil.longs.LongIterator;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders the X-ray outlines for every seen block using Minecraft's Gizmos system.
 *
 * Rendering strategy: a cluster that fills its whole bounding box gets a single hull
 * outline; any other cluster is outlined per block, skipping edges between adjacent
 * cluster cells.
 *
 * A new batch is submitted every {@link #EMIT_EVERY_TICKS} ticks, relying on gizmo
 * persistence to keep the lines visible between submissions.
 */
public final class GlowRenderer {

    /**
     * Culling compares squared distances, so the limit is stored squared (64 * 64 = 4096) and
     * clusters beyond it never pay for a square root.
     */
    private static final double MAX_RENDER_DISTANCE = 64.0;
    private static final double MAX_RENDER_DISTANCE_SQ = MAX_RENDER_DISTANCE * MAX_RENDER_DISTANCE;

    /**
     * Beams appear only beyond 12 blocks and reach full strength at 20, so nearby clusters, whose
     * outlines are already clear, get no beam.
     */
    private static final double BEAM_MIN_DISTANCE = 12.0;
    private static final double BEAM_MAX_DISTANCE = 20.0;
    private static final double BEAM_HEIGHT = 30.0;
    private static final float BEAM_WIDTH = 3f;

    /**
     * Between 52 and the 64-block limit, alpha falls linearly to zero so clusters fade out instead
     * of popping at the cull edge.
     */
    private static final double FADE_START_DISTANCE = 52.0;

    /** Optional fade that dims clusters the farther away they are, down to DISTANCE_FADE_MIN. */
    private static final double DISTANCE_FADE_NEAR = 8.0;
    /**
     * Floor of the optional fade factor, so even the farthest rendered cluster keeps 30% of its
     * base alpha from this fade.
     */
    private static final float DISTANCE_FADE_MIN = 0.3f;

    /** Submit a new batch of gizmos every {@code EMIT_EVERY_TICKS} ticks. */
    private static final int EMIT_EVERY_TICKS = 2;
    /** Persistence lifetime for every emitted gizmo, in milliseconds. */
    private static final int GIZMO_LIFETIME_MS = 120;

    /**
     * Base alphas out of 255, each scaled per cluster by the combined fade before being packed
     * into ARGB.
     */
    private static final int STROKE_ALPHA = 255;
    private static final int FILL_ALPHA = 45;
    private static final int BEAM_ALPHA = 150;

    /**
     * At 0 the pulse branch is never taken and pulse stays 1; with a nonzero amount the sine
     * completes one cycle every 1 / PULSE_SPEED = 20 ticks.
     */
    private static final float PULSE_AMOUNT = 0f;
    private static final float PULSE_SPEED = 0.05f;

    /**
     * Counts every client tick, including ticks that emit nothing, so the emit cadence and pulse
     * phase keep advancing.
     */
    private static int tickCounter = 0;

    private GlowRenderer() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(GlowRenderer::onTick);
    }

    private static void onTick(Minecraft client) {
        tickCounter++;
        // At 20 ticks per second, two ticks are 100 ms; the 120 ms gizmo lifetime must stay above
        // that interval or lines flicker between batches.
        if (tickCounter % EMIT_EVERY_TICKS != 0) return;
        if (!GlowState.hasAnyTarget()) return;

        ClientLevel level = client.level;
        if (level == null || client.player == null) return;

        // Culling and face visibility are measured from the camera, not the player's feet.
        Vec3 eye = client.gameRenderer.mainCamera().position();
        float pulse = PULSE_AMOUNT > 0f
                ? (1f - PULSE_AMOUNT) + PULSE_AMOUNT * (float) (0.5 + 0.5 * Math.sin(tickCounter * PULSE_SPEED * 6.28))
                : 1f;

        boolean xray = GlowState.isXrayEnabled();
        boolean beams = GlowState.isBeamsEnabled();
        boolean fill = GlowState.isFillEnabled();
        boolean distanceFade = GlowState.isDistanceFadeEnabled();
        // Copied into a static field once per emit so emitLine can read it without an extra
        // parameter.
        strokeWidth = GlowState.getStrokeWidth();

        // Game time is in ticks; dividing by 20 gives seconds for animated color specs.
        float timeSeconds = level.getGameTime() / 20f;

        for (Block block : GlowState.getTrackedBlocks()) {
            GlowColorSpec spec = GlowState.getSpec(block);
            // The spec's own alpha is discarded; alpha comes only from the base alphas and fades
            // here.
            int rgb = spec.currentColor(timeSeconds) & 0x00FFFFFF;

            for (GlowState.Cluster cluster : GlowState.getClusters(block)) {
                double dx = cluster.centerX - eye.x;
                double dy = cluster.centerY - eye.y;
                double dz = cluster.centerZ - eye.z;
                double distSq = dx * dx + dy * dy + dz * dz;
                if (distSq > MAX_RENDER_DISTANCE_SQ) continue;

                // Liveness check — drop cluster positions whose block is no longer there,
                // by checking the level state at render time. O(cluster size) per emit.
                if (!validateCluster(level, block, cluster)) continue;

                // The square root is taken only for clusters that survived the cull.
                double dist = Math.sqrt(distSq);
                float distFade = 1f;
                if (dist > FADE_START_DISTANCE) {
                    // At 58 blocks: 1 - (58 - 52) / (64 - 52) = 0.5.
                    distFade = (float) (1.0 - ((dist - FADE_START_DISTANCE) / (MAX_RENDER_DISTANCE - FADE_START_DISTANCE)));
                    distFade = Mth.clamp(distFade, 0f, 1f);
                }
                if (distanceFade) {
                    distFade *= distanceFadeFactor(dist);
                }

                float alphaScale = Mth.clamp(distFade * pulse, 0f, 1f);
                int strokeArgb = argb(STROKE_ALPHA, alphaScale, rgb);
                // When fill is off the value is 0 and never used.
                int fillArgb = fill ? argb(FILL_ALPHA, alphaScale, rgb) : 0;

                int w = cluster.maxX - cluster.minX + 1;
                int h = cluster.maxY - cluster.minY + 1;
                int d = cluster.maxZ - cluster.minZ + 1;
                // A cluster fills its bounding box exactly when its cell count equals the box
                // volume, e.g. a 2x2x1 box holding 4 cells.
                boolean isFullBox = cluster.count == w * h * d;

                if (isFullBox) {
                    // One hull per cluster when the cluster is a solid box of cells.
                    double x1 = cluster.minX, y1 = cluster.minY, z1 = cluster.minZ;
                    // Max coordinates are block corners, so +1 reaches the far faces of the last
                    // block.
                    double x2 = cluster.maxX + 1, y2 = cluster.maxY + 1, z2 = cluster.maxZ + 1;
                    drawClusterOutline(x1, y1, z1, x2, y2, z2, eye, strokeArgb, xray);
                    if (fill) {
                        AABB box = new AABB(x1, y1, z1, x2, y2, z2);
                        // Zero stroke color and width make this cuboid a fill-only box; the
                        // outline comes from drawClusterOutline.
                        GizmoProperties fillBox = Gizmos.cuboid(box, GizmoStyle.strokeAndFill(0, 0f, fillArgb));
                        if (xray) fillBox.setAlwaysOnTop();
                        fillBox.persistForMillis(GIZMO_LIFETIME_MS);
                    }
                } else {
                    // Not a solid block — draw every block's own outline, but only emit a
                    // face line when the adjacent cell isn't part of the cluster (so no
                    // line crosses the interior between two adjacent cluster cells).
                    drawPerBlockOutline(cluster, eye, strokeArgb, xray, fill, fillArgb);
                }

                if (beams && dist > BEAM_MIN_DISTANCE) {
                    // At 16 blocks: (16 - 12) / (20 - 12) = 0.5; capped at 1 from 20 blocks on.
                    float beamFade = (float) Math.min(1.0, (dist - BEAM_MIN_DISTANCE) / (BEAM_MAX_DISTANCE - BEAM_MIN_DISTANCE));
                    // Beams take the distance fade but not the pulse.
                    int beamArgb = argb(BEAM_ALPHA, beamFade * distFade, rgb);
                    GizmoProperties beam = Gizmos.line(
                            new Vec3(cluster.beamX, cluster.beamY, cluster.beamZ),
                            new Vec3(cluster.beamX, cluster.beamY + BEAM_HEIGHT, cluster.beamZ),
                            beamArgb, BEAM_WIDTH);
                    if (xray) beam.setAlwaysOnTop();
                    beam.persistForMillis(GIZMO_LIFETIME_MS);
                }
            }
        }
    }

    /** Reusable scratch for {@link #validateCluster}. */
    private static final BlockPos.MutableBlockPos VALIDATE_CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Returns true if the client still believes at least one of the cluster's positions
     * is the given block. Positions whose chunk hasn't loaded are kept. As a side-effect
     * this also evicts positions whose chunk is loaded but whose block has changed.
     */
    private static boolean validateCluster(Level level, Block block, GlowState.Cluster cluster) {
        boolean anyValid = false;
        // Iterates the cluster's own position set, not the seen set that removeSeen mutates, so
        // removal here is fine. Each removal marks the block dirty, and the next getClusters call
        // rebuilds the clusters.
        for (LongIterator it = cluster.positions.iterator(); it.hasNext(); ) {
            long packed = it.nextLong();
            VALIDATE_CURSOR.set(packed);
            // An unloaded chunk gives no block state, so the position counts as valid and is kept.
            if (!level.hasChunkAt(VALIDATE_CURSOR.getX(), VALIDATE_CURSOR.getZ())) {
                // No info — keep it (might still be valid; we can't tell).
                anyValid = true;
            } else if (level.getBlockState(VALIDATE_CURSOR).getBlock() == block) {
                anyValid = true;
            } else {
                // Block was broken or replaced — drop this position.
                GlowState.removeSeen(block, packed);
            }
        }
        // False only when every position was in a loaded chunk and had changed; the cluster is
        // then skipped for this emit.
        return anyValid;
    }

    /**
     * Draws a wireframe outline for each block in a non-solid cluster. The outline of each
     * cell excludes edges toward cluster neighbors. With fill enabled, each cell also gets
     * its own fill box.
     */
    private static void drawPerBlockOutline(GlowState.Cluster cluster, Vec3 eye, int strokeArgb, boolean xray, boolean fill, int fillArgb) {
        for (LongIterator it = cluster.positions.iterator(); it.hasNext(); ) {
            long packed = it.nextLong();
            int bx = BlockPos.getX(packed);
            int by = BlockPos.getY(packed);
            int bz = BlockPos.getZ(packed);
            double x2 = bx + 1, y2 = by + 1, z2 = bz + 1;

            // Neighbors are looked up only in this cluster, so a touching cell from another
            // cluster still gets a shared face line.
            boolean hasWest = cluster.positions.contains(BlockPos.asLong(bx - 1, by, bz));
            boolean hasEast = cluster.positions.contains(BlockPos.asLong(bx + 1, by, bz));
            boolean hasDown = cluster.positions.contains(BlockPos.asLong(bx, by - 1, bz));
            boolean hasUp = cluster.positions.contains(BlockPos.asLong(bx, by + 1, bz));
            boolean hasNorth = cluster.positions.contains(BlockPos.asLong(bx, by, bz - 1));
            boolean hasSouth = cluster.positions.contains(BlockPos.asLong(bx, by, bz + 1));

            // A face counts as visible only with no cluster neighbor behind it and the eye
            // strictly outside its plane. If the eye lies within the block's x range, neither the
            // west nor the east face is visible.
            boolean west = !hasWest && eye.x < bx;
            boolean east = !hasEast && eye.x > x2;
            boolean down = !hasDown && eye.y < by;
            boolean up = !hasUp && eye.y > y2;
            boolean north = !hasNorth && eye.z < bz;
            boolean south = !hasSouth && eye.z > z2;

            Vec3 c000 = new Vec3(bx, by, bz);
            Vec3 c100 = new Vec3(x2, by, bz);
            Vec3 c101 = new Vec3(x2, by, z2);
            Vec3 c001 = new Vec3(bx, by, z2);
            Vec3 c010 = new Vec3(bx, y2, bz);
            Vec3 c110 = new Vec3(x2, y2, bz);
            Vec3 c111 = new Vec3(x2, y2, z2);
            Vec3 c011 = new Vec3(bx, y2, z2);

            // Same edge rule as drawClusterOutline: an edge is emitted when either of its two
            // faces is visible.
            if (down || north) emitLine(c000, c100, strokeArgb, xray);
            if (down || east) emitLine(c100, c101, strokeArgb, xray);
            if (down || south) emitLine(c101, c001, strokeArgb, xray);
            if (down || west) emitLine(c001, c000, strokeArgb, xray);
            if (up || north) emitLine(c010, c110, strokeArgb, xray);
            if (up || east) emitLine(c110, c111, strokeArgb, xray);
            if (up || south) emitLine(c111, c011, strokeArgb, xray);
            if (up || west) emitLine(c011, c010, strokeArgb, xray);
            if (west || north) emitLine(c000, c010, strokeArgb, xray);
            if (east || north) emitLine(c100, c110, strokeArgb, xray);
            if (east || south) emitLine(c101, c111, strokeArgb, xray);
            if (west || south) emitLine(c001, c011, strokeArgb, xray);

            if (fill) {
                AABB box = new AABB(bx, by, bz, x2, y2, z2);
                GizmoProperties fillBox = Gizmos.cuboid(box, GizmoStyle.strokeAndFill(0, 0f, fillArgb));
                if (xray) fillBox.setAlwaysOnTop();
                fillBox.persistForMillis(GIZMO_LIFETIME_MS);
            }
        }
    }

    /**
     * Draws the 12 edges of a hollow AABB wireframe, skipping camera-hidden faces.
     * An edge is drawn if at least one of its two adjacent faces is visible from {@code eye}.
     */
    private static void drawClusterOutline(double x1, double y1, double z1, double x2, double y2, double z2, Vec3 eye, int argb, boolean xray) {
        // Strict comparisons: an eye exactly on a face plane does not see that face.
        boolean west = eye.x < x1;
        boolean east = eye.x > x2;
        boolean down = eye.y < y1;
        boolean up = eye.y > y2;
        boolean north = eye.z < z1;
        boolean south = eye.z > z2;

        // 8 corners, named cXYZ (0 = min side, 1 = max side)
        Vec3 c000 = new Vec3(x1, y1, z1);
        Vec3 c100 = new Vec3(x2, y1, z1);
        Vec3 c101 = new Vec3(x2, y1, z2);
        Vec3 c001 = new Vec3(x1, y1, z2);
        Vec3 c010 = new Vec3(x1, y2, z1);
        Vec3 c110 = new Vec3(x2, y2, z1);
        Vec3 c111 = new Vec3(x2, y2, z2);
        Vec3 c011 = new Vec3(x1, y2, z2);

        // 12 edges; each is visible only if at least one of its adjacent faces faces the camera.
        if (down || north) emitLine(c000, c100, argb, xray);
        if (down || east) emitLine(c100, c101, argb, xray);
        if (down || south) emitLine(c101, c001, argb, xray);
        if (down || west) emitLine(c001, c000, argb, xray);

        if (up || north) emitLine(c010, c110, argb, xray);
        if (up || east) emitLine(c110, c111, argb, xray);
        if (up || south) emitLine(c111, c011, argb, xray);
        if (up || west) emitLine(c011, c010, argb, xray);

        if (west || north) emitLine(c000, c010, argb, xray);
        if (east || north) emitLine(c100, c110, argb, xray);
        if (east || south) emitLine(c101, c111, argb, xray);
        if (west || south) emitLine(c001, c011, argb, xray);
    }

    private static void emitLine(Vec3 a, Vec3 b, int argb, boolean xray) {
        // Uses the stroke width captured at the start of the current emit.
        GizmoProperties line = Gizmos.line(a, b, argb, strokeWidth);
        if (xray) line.setAlwaysOnTop();
        line.persistForMillis(GIZMO_LIFETIME_MS);
    }

    /** Edge stroke width for outline lines, refreshed from GlowState on every emit. */
    private static float strokeWidth = 2.5f;

    private static float distanceFadeFactor(double dist) {
        // At 36 blocks: t = (36 - 8) / (64 - 8) = 0.5, giving a factor of 1 - 0.7 * 0.5 = 0.65.
        // Clamping t keeps the factor at 1 within 8 blocks and at 0.3 from 64 on.
        float t = (float) ((dist - DISTANCE_FADE_NEAR) / (MAX_RENDER_DISTANCE - DISTANCE_FADE_NEAR));
        return 1f - (1f - DISTANCE_FADE_MIN) * Mth.clamp(t, 0f, 1f);
    }

    private static int argb(int baseAlpha, float scale, int rgb) {
        // The clamp keeps the alpha within one byte, e.g. 255 * 0.5 = 127.
        int a = Mth.clamp((int) (baseAlpha * scale), 0, 255);
        // Alpha goes into the top byte; RGB is masked so no alpha bits from the color leak in.
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
