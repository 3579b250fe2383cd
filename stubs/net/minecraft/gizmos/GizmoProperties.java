// Stand-in for Minecraft's GizmoProperties: one emitted gizmo and how long it stays.
package net.minecraft.gizmos;

import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/**
 * Records one gizmo for inspection; without persistForMillis it expires at creation, so the next
 * Gizmos.tick drops it.
 */
public class GizmoProperties {
    final String kind;
    final Vec3 from, to;
    final GizmoStyle style;
    final long createdMillis;
    long expiresMillis;
    boolean alwaysOnTop;

    GizmoProperties(String kind, Vec3 from, Vec3 to, GizmoStyle style, long now) {
        this.kind = kind;
        this.from = from;
        this.to = to;
        this.style = style;
        this.createdMillis = now;
        this.expiresMillis = now;
    }

    public GizmoProperties setAlwaysOnTop() {
        alwaysOnTop = true;
        return this;
    }

    public GizmoProperties persistForMillis(int millis) {
        expiresMillis = createdMillis + millis;
        return this;
    }

    @Override
    public String toString() {
        String colours = kind.equals("line")
                ? String.format("colour %08X", style.stroke())
                : String.format("stroke %08X fill %08X", style.stroke(), style.fill());
        return String.format(Locale.ROOT, "%s %s %s %s width %.1f onTop %b", kind, from, to, colours, style.strokeWidth(), alwaysOnTop);
    }
}
