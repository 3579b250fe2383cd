package de.Normerio.glowblock;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * A named collection of blocks that all share one {@link GlowColorSpec}.
 *
 * <p>Block membership is stored as registry-id strings, not {@link Block}
 * instances, and the whole group can be persisted to JSON.</p>
 */
public final class GlowGroup {
    private String name;
    /**
     * Insertion order is kept, so the saved "blocks" array is stable, and duplicate ids collapse.
     */
    private final Set<String> blockIds = new LinkedHashSet<>();
    private GlowColorSpec spec;

    public GlowGroup(String name, GlowColorSpec spec) {
        this.name = name;
        // A null spec falls back to the default solid color.
        this.spec = spec != null ? spec : GlowColorSpec.solid(GlowColors.DEFAULT);
    }

    public String getName() { return name; }
    public void setName(String name) {
        // Blank names are ignored and stored names are trimmed. The constructor applies neither
        // rule.
        if (name != null && !name.trim().isEmpty()) this.name = name.trim();
    }

    public GlowColorSpec getSpec() { return spec; }

    /** Replaces the spec and immediately re-applies it to every tracked member. */
    public void setSpec(GlowColorSpec newSpec) {
        if (newSpec == null) return;
        this.spec = newSpec.copy();
        apply();
    }

    /**
     * Returns the live set. Changes made through it skip the tracking and coloring that add
     * performs.
     */
    public Set<String> getBlockIds() { return blockIds; }
    public int size() { return blockIds.size(); }

    public boolean contains(String blockId) { return blockIds.contains(blockId); }
    public boolean contains(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null && blockIds.contains(id.toString());
    }

    /** Adds a block to the group, starts tracking it, and colors it with the group spec. */
    public void add(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null) return;
        blockIds.add(id.toString());
        // Adding also starts tracking, but remove does not stop it.
        GlowState.addTarget(block, spec.copy());
    }

    /** Removes a block from the group (tracking is left untouched). */
    public void remove(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id != null) blockIds.remove(id.toString());
    }

    /** Adds a block by id string (used when loading). */
    public void addId(String blockId) {
        if (blockId != null && !blockId.isEmpty()) blockIds.add(blockId);
    }

    /** Applies this group's spec to every member that is currently tracked. */
    public void apply() {
        for (String blockId : blockIds) {
            Identifier id = Identifier.tryParse(blockId);
            // Unknown ids stay in the set and are skipped here, so they survive a save.
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) continue;
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            // Untracked members stay untracked; only their color is refreshed when they are
            // tracked.
            if (GlowState.isTracked(block)) {
                GlowState.addTarget(block, spec.copy());
            }
        }
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("color", spec.toJson());
        JsonArray arr = new JsonArray();
        for (String id : blockIds) arr.add(id);
        o.add("blocks", arr);
        return o;
    }

    public static GlowGroup fromJson(JsonElement el) {
        if (el == null || !el.isJsonObject()) return null;
        JsonObject o = el.getAsJsonObject();
        // Groups without a name get the default name "Gruppe".
        String name = o.has("name") ? o.get("name").getAsString() : "Gruppe";
        GlowColorSpec spec = o.has("color") ? GlowColorSpec.fromJson(o.get("color")) : GlowColorSpec.solid(GlowColors.DEFAULT);
        GlowGroup group = new GlowGroup(name, spec);
        if (o.has("blocks") && o.get("blocks").isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray("blocks")) {
                // Non-string entries are skipped one at a time instead of discarding the group.
                try {
                    group.addId(e.getAsString());
                } catch (Exception ignored) {}
            }
        }
        return group;
    }
}
