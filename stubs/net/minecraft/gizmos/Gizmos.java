// Stand-in for Minecraft's Gizmos: debug shapes kept in a list until they expire on the game
// clock; nothing is drawn.
package net.minecraft.gizmos;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class Gizmos {
    private static final List<GizmoProperties> LIVE = new ArrayList<>();
    private static long clockMillis;

    private Gizmos() {
    }

    public static GizmoProperties line(Vec3 from, Vec3 to, int argb, float width) {
        return add(new GizmoProperties("line", from, to, GizmoStyle.strokeAndFill(argb, width, 0), clockMillis));
    }

    public static GizmoProperties cuboid(AABB box, GizmoStyle style) {
        return add(new GizmoProperties("cuboid", new Vec3(box.minX, box.minY, box.minZ),
                new Vec3(box.maxX, box.maxY, box.maxZ), style, clockMillis));
    }

    private static GizmoProperties add(GizmoProperties gizmo) {
        LIVE.add(gizmo);
        return gizmo;
    }

    /** Advances the clock by one game tick (50 ms) and drops the gizmos that expired. */
    public static void tick() {
        clockMillis += 50;
        LIVE.removeIf(g -> g.expiresMillis < clockMillis);
    }

    public static List<GizmoProperties> live() {
        return LIVE;
    }
}
