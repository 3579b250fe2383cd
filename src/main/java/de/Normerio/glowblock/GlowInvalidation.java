package de.Normerio.glowblock;

import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

/**
 * Räumt die Mengen der bereits gesehenen Positionen in {@link GlowState} auf,
 * damit sie über eine Sitzung hinweg nicht stetig wachsen.
 *
 * <ol>
 * <li><b>Ereignisgesteuert.</b> Baut der Spieler einen Block ab, wird dessen
 * Position sofort entfernt (und bei verfolgten Blöcken als abgebaut
 * gezählt).</li>
 *
 * <li><b>Periodische Überprüfung.</b> Alle paar Ticks werden gespeicherte
 * Positionen in der Nähe des Spielers mit dem aktuellen Block in der Welt
 * verglichen; Positionen, an denen der Block nicht mehr steht, werden
 * entfernt.</li>
 * </ol>
 */
public final class GlowInvalidation {

    /**
     * Führt eine Überprüfung nur alle k Ticks durch.
     */
    private static final int VERIFY_INTERVAL_TICKS = 5;

    /**
     * One budget per pass, shared by all tracked blocks. Only positions inside the radius use it
     * up, so blocks later in the order may go unchecked in a pass; the next pass goes on there.
     */
    private static final int VERIFY_BUDGET = 512;

    /** Positions inside the radius that the last passes checked; the next pass skips them. */
    private static int verifyOffset = 0;

    /**
     * Nur Positionen innerhalb dieses Radius (quadriert) um den Spieler werden
     * überprüft.
     */
    private static final double VERIFY_RADIUS_SQ = 68.0 * 68.0;

    /** Wiederverwendeter Cursor – kein GC-Druck in der Überprüfung. */
    private static final BlockPos.MutableBlockPos CURSOR = new BlockPos.MutableBlockPos();

    /**
     * Sammelt die Positionen, die entfernt werden müssen.
     * Zugriff nur aus {@link #onTick}, wiederverwendet für jeden Block.
     */
    private static final LongArrayList toRemove = new LongArrayList();

    private static int tickCounter = 0;

    private GlowInvalidation() {
    }

    // ── Registrierung ──────────────────────────────────────────────────────────

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(GlowInvalidation::onTick);

        // Abgebaute Blöcke sofort aus den gesehenen Positionen entfernen.
        ClientPlayerBlockBreakEvents.AFTER.register((level, player, pos, state) -> onBlockBroken(state.getBlock(), pos.asLong()));
    }

    // ── Entfernen einer Position ───────────────────────────────────────────────

    private static void onBlockBroken(Block block, long packed) {
        // Only tracked blocks count as mined, but the position is removed either way.
        if (GlowState.isTracked(block))
            GlowStats.recordMined(block);
        GlowState.removeSeen(block, packed);
    }
    // ── Periodischer Abgleich ──────────────────────────────────────────────────

    private static void onTick(Minecraft mc) {
        // Nur alle k Ticks und nur bei einer aktiven, geladenen Welt.
        if (++tickCounter % VERIFY_INTERVAL_TICKS != 0)
            return;
        ClientLevel level = mc.level;
        if (level == null || mc.player == null)
            return;
        // Nothing is verified while no target is tracked.
        if (!GlowState.hasAnyTarget())
            return;

        double px = mc.player.getX(), py = mc.player.getY(), pz = mc.player.getZ();

        int remaining = VERIFY_BUDGET;
        int skip = verifyOffset;
        for (Block block : GlowState.getTrackedBlocks()) {
            if (remaining <= 0)
                break; // Budget erschöpft
            LongSet seen = GlowState.getSeenPositions(block);
            if (seen.isEmpty())
                continue;

            // Removals are collected first and applied only after the loop over seen has finished.
            toRemove.clear();

            LongIterator it = seen.iterator();
            while (it.hasNext() && remaining > 0) {
                long packed = it.nextLong();

                CURSOR.set(packed);
                // Measures from the block centre. The radius is 68, so the squared limit is 4624.
                double dx = CURSOR.getX() + 0.5 - px;
                double dy = CURSOR.getY() + 0.5 - py;
                double dz = CURSOR.getZ() + 0.5 - pz;
                if (dx * dx + dy * dy + dz * dz > VERIFY_RADIUS_SQ)
                    continue; // außerhalb des Radius: nicht prüfen
                if (skip-- > 0)
                    continue;

                // Budget is spent before the chunk check, so positions in unloaded chunks still
                // count against it.
                remaining--;

                // Nicht geladene Chunks überspringen, sonst würden dort gespeicherte
                // Positionen fälschlich gelöscht.
                if (!level.hasChunkAt(CURSOR.getX(), CURSOR.getZ()))
                    continue;

                // Only the Block is compared, so a state change of the same block keeps the
                // position.
                if (level.getBlockState(CURSOR).getBlock() != block)
                    toRemove.add(packed); // Der Block steht hier nicht mehr.
            }

            for (int i = 0, n = toRemove.size(); i < n; i++)
                GlowState.removeSeen(block, toRemove.getLong(i));
        }
        // A pass that used up its budget goes on behind it next time; one that got through starts
        // over.
        verifyOffset = remaining > 0 ? 0 : verifyOffset + VERIFY_BUDGET;
    }
}
