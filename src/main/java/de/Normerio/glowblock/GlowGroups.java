package de.Normerio.glowblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.block.Block;

/**
 * Verwaltung aller Blockgruppen (deren Namen und Stile).
 */
public final class GlowGroups {

    /**
     * One shared list in creation or load order; that order is the display order.
     */
    private static final List<GlowGroup> groups = new ArrayList<>();

    private GlowGroups() {
    }

    /** Schreibgeschützte Liste aller Gruppen in definierter Reihenfolge. */
    public static List<GlowGroup> all() {
        // A read-only view, not a copy: it reflects later changes, which is why the screen copies
        // it.
        return Collections.unmodifiableList(groups);
    }

    public static int count() {
        return groups.size();
    }

    // ── Verwaltung ────────────────────────────────────────────────────────────

    public static GlowGroup create(String name) {
        // New groups get a de-duplicated name and a solid default style.
        GlowGroup g = new GlowGroup(uniqueName(name), GlowColorSpec.solid(GlowColors.DEFAULT));
        groups.add(g);
        return g;
    }

    /** Entfernt eine Gruppe. */
    public static void remove(GlowGroup g) {
        // Removing a group that is not in the list leaves it unchanged.
        groups.remove(g);
    }

    // ── Auflösung Block → Gruppe ───────────────────────────────────────────────

    /**
     * Gruppe, in der der Block enthalten ist, sonst {@code null} (eigenständiger
     * Block).
     */
    public static GlowGroup groupOf(Block block) {
        // Returns the first group in list order that contains the block.
        for (GlowGroup g : groups)
            if (g.contains(block))
                return g;
        return null;
    }

    /**
     * Setzt {@code block} <b>exklusiv</b> in {@code target}: der Block wird aus
     * <em>allen</em> anderen Gruppen entfernt und anschließend lediglich {@code target}
     * zugewiesen. Erzwingt die Regel <i>ein Block nur in genau einer Gruppe</i>.
     */
    public static void addExclusively(GlowGroup target, Block block) {
        // Clears the block from every other group first, so it ends up only in target.
        for (GlowGroup g : groups)
            if (g != target)
                g.remove(block);
        target.add(block);
    }

    // ── Anwenden ──────────────────────────────────────────────────────────────

    /**
     * Wendet <i>alle</i> Gruppen erneut an.
     */
    public static void applyAll() {
        for (GlowGroup g : groups)
            g.apply();
    }

    // ── Hilfen ────────────────────────────────────────────────────────────

    private static String uniqueName(String base) {
        // Null or blank names become "Gruppe". Duplicates gain a suffix starting at 2, e.g. "Ores"
        // becomes "Ores 2", then "Ores 3".
        String b = (base == null || base.trim().isEmpty()) ? "Gruppe" : base.trim();
        String candidate = b;
        int n = 2;
        while (exists(candidate))
            candidate = b + " " + (n++);
        return candidate;
    }

    private static boolean exists(String name) {
        // The comparison ignores case, so "ores" clashes with "Ores".
        for (GlowGroup g : groups)
            if (g.getName().equalsIgnoreCase(name))
                return true;
        return false;
    }

    // ── Persistenz IO ──────────────────────────────────────────────────────────

    public static JsonArray toJson() {
        JsonArray arr = new JsonArray();
        for (GlowGroup g : groups)
            arr.add(g.toJson());
        return arr;
    }

    public static void fromJson(JsonElement el) {
        // Clears first, so null or non-array input leaves no groups. Entries that
        // GlowGroup.fromJson returns null for are dropped.
        groups.clear();
        if (el == null || !el.isJsonArray())
            return;
        for (JsonElement e : el.getAsJsonArray()) {
            GlowGroup g = GlowGroup.fromJson(e);
            if (g != null)
                groups.add(g);
        }
    }
}
