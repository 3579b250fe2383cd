/*
 * Saves the mod's state to a pretty-printed JSON file in the Fabric config directory and restores
 * it at startup. Callers mark changes dirty, and a periodic tick writes the file once more than
 * 500 ms have passed since the last write, so a burst of edits becomes one save. The saved object
 * holds tracked block ids, saved color specs keyed by string, display toggles, group definitions
 * and filter overrides. These are read from and written back into GlowState, GlowGroups and
 * GlowBlockFilter. Loading also accepts an older top-level array of block ids or id/color objects.
 */
package de.Normerio.glowblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class GlowConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String FILE_NAME = "glowblock.json";
    /**
     * Minimum gap in milliseconds between one write and the next tick-triggered write.
     */
    private static final long SAVE_DEBOUNCE_MS = 500;

    /**
     * Volatile so that a flag set by markDirty on one thread is seen by whichever thread runs
     * tick.
     */
    private static volatile boolean dirty = false;
    /**
     * Starting at 0 means the first dirty tick saves at once, because the current time is far more
     * than 500 ms past zero.
     */
    private static long lastSaveTime = 0;

    private GlowConfig() {}

    private static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /** Marks config as dirty; the next tick after the debounce period saves it */
    public static void markDirty() {
        dirty = true;
    }

    /** Periodic tick to save dirty config after debounce period */
    public static void tick() {
        // The comparison is strict. For example, with a save at t=1000 and markDirty at 1200,
        // ticks at 1300 and 1500 skip (a gap of 500 is not greater than 500), and a tick at 1501
        // saves.
        if (dirty && (System.currentTimeMillis() - lastSaveTime) > SAVE_DEBOUNCE_MS) {
            saveNow();
        }
    }

    /** Immediate save */
    public static void saveNow() {
        // The flag is cleared before the write, so a markDirty during serialization still
        // schedules another save. A failed write sets it again, so tick retries it.
        dirty = false;
        // The time is stamped even if the write later fails, so a retry still waits a full
        // debounce period.
        lastSaveTime = System.currentTimeMillis();

        JsonObject root = new JsonObject();

        // Tracked blocks (IDs only)
        JsonArray tracked = new JsonArray();
        for (Block block : GlowState.getTrackedBlocks()) {
            // Blocks with no registry key are left out of the file.
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id != null) {
                tracked.add(id.toString());
            }
        }
        root.add("tracked", tracked);

        // Saved color specs
        JsonObject colors = new JsonObject();
        for (Map.Entry<String, GlowColorSpec> entry : GlowState.getAllSavedSpecs().entrySet()) {
            // Keys are written unchanged; load restores them through putSavedSpec under the same
            // keys.
            colors.add(entry.getKey(), entry.getValue().toJson());
        }
        root.add("colors", colors);

        // Display settings
        JsonObject display = new JsonObject();
        display.addProperty("xray", GlowState.isXrayEnabled());
        display.addProperty("beams", GlowState.isBeamsEnabled());
        display.addProperty("fill", GlowState.isFillEnabled());
        display.addProperty("strokeWidth", GlowState.getStrokeWidth());
        display.addProperty("distanceFade", GlowState.isDistanceFadeEnabled());
        display.addProperty("stats", GlowState.isStatsEnabled());
        root.add("display", display);

        // Saved groups
        root.add("groups", GlowGroups.toJson());

        // Filter settings
        JsonObject filter = new JsonObject();
        JsonArray extraArr = new JsonArray();
        for (String id : GlowBlockFilter.getExtra()) extraArr.add(id);
        filter.add("extra", extraArr);
        JsonArray exceptionArr = new JsonArray();
        for (String id : GlowBlockFilter.getExceptions()) exceptionArr.add(id);
        filter.add("exceptions", exceptionArr);
        root.add("filter", filter);

        try {
            Path path = getConfigPath();
            Files.createDirectories(path.getParent());
            // The whole file is replaced with the new JSON on each save.
            Files.writeString(path, GSON.toJson(root));
        } catch (IOException e) {
            dirty = true;
            GlowBlockMod.LOGGER.error("Failed to save config", e);
        }
    }

    /** Loads config from disk */
    public static void load() {
        Path path = getConfigPath();
        // With no file, the current in-memory state and defaults stay as they are.
        if (!Files.exists(path)) return;

        try {
            String json = Files.readString(path);
            JsonElement parsed = JsonParser.parseString(json);

            // Legacy format: JSON array of block IDs
            if (parsed.isJsonArray()) {
                // A legacy array skips every other section, because that format holds only blocks
                // and colors.
                loadLegacy(parsed.getAsJsonArray());
                return;
            }

            // A top-level JSON primitive or null is ignored without a log entry.
            if (!parsed.isJsonObject()) return;
            JsonObject root = parsed.getAsJsonObject();

            // Load saved color specs first (before tracked blocks)
            if (root.has("colors")) {
                // Unlike display and filter, "colors" is not type-checked here; a non-object value
                // throws, and the outer catch stops the rest of the load.
                JsonObject colorsObj = root.getAsJsonObject("colors");
                for (Map.Entry<String, JsonElement> entry : colorsObj.entrySet()) {
                    GlowColorSpec spec = GlowColorSpec.fromJson(entry.getValue());
                    GlowState.putSavedSpec(entry.getKey(), spec);
                }
            }

            // Load tracked blocks (they get the saved spec via addTargetWithSavedColor)
            if (root.has("tracked")) {
                JsonArray trackedArr = root.getAsJsonArray("tracked");
                for (JsonElement elem : trackedArr) {
                    String idStr = elem.getAsString();
                    Identifier id = Identifier.tryParse(idStr);
                    // Ids that do not parse or are not in the block registry are skipped silently.
                    if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                        Block block = BuiltInRegistries.BLOCK.getValue(id);
                        GlowState.addTargetWithSavedColor(block);
                    }
                }
            }

            // Load display settings
            if (root.has("display") && root.get("display").isJsonObject()) {
                JsonObject display = root.getAsJsonObject("display");
                if (display.has("xray")) GlowState.setXrayEnabled(display.get("xray").getAsBoolean());
                if (display.has("beams")) GlowState.setBeamsEnabled(display.get("beams").getAsBoolean());
                // Falls back to the legacy "fillAlpha" key
                if (display.has("fill")) {
                    GlowState.setFillEnabled(display.get("fill").getAsBoolean());
                } else if (display.has("fillAlpha")) {
                    // An older file stored a fill alpha number instead of a flag: any positive
                    // value, such as 64, turns fill on, and 0 turns it off.
                    GlowState.setFillEnabled(display.get("fillAlpha").getAsInt() > 0);
                }
                if (display.has("distanceFade")) GlowState.setDistanceFadeEnabled(display.get("distanceFade").getAsBoolean());
                if (display.has("stats")) GlowState.setStatsEnabled(display.get("stats").getAsBoolean());
                if (display.has("strokeWidth")) {
                    // A non-numeric width is skipped and the current width is kept, without
                    // aborting the rest of the load.
                    try { GlowState.setStrokeWidth(display.get("strokeWidth").getAsFloat()); } catch (Exception ignored) {}
                }
            }

            // Load block filter (extra/exception overrides)
            if (root.has("filter") && root.get("filter").isJsonObject()) {
                JsonObject filter = root.getAsJsonObject("filter");
                // Resetting first makes the file's overrides replace the in-memory ones instead of
                // merging with them; this happens only when a filter object is present.
                GlowBlockFilter.resetToDefaults();
                if (filter.has("extra") && filter.get("extra").isJsonArray()) {
                    for (JsonElement elem : filter.getAsJsonArray("extra")) GlowBlockFilter.putExtra(elem.getAsString());
                }
                if (filter.has("exceptions") && filter.get("exceptions").isJsonArray()) {
                    for (JsonElement elem : filter.getAsJsonArray("exceptions")) GlowBlockFilter.putException(elem.getAsString());
                }
            }

            // Load group definitions + reapply their colors
            if (root.has("groups")) {
                GlowGroups.fromJson(root.get("groups"));
                // Runs last, after tracked blocks are restored, so applyAll sees the final tracked
                // set.
                GlowGroups.applyAll();
            }
        } catch (Exception e) {
            // Any exception ends the load at that step, and whatever earlier steps applied stays
            // in effect.
            GlowBlockMod.LOGGER.error("Failed to load config", e);
        }
    }

    /** Loads legacy format: JSON array of block IDs or {id, color} objects */
    private static void loadLegacy(JsonArray arr) {
        for (JsonElement elem : arr) {
            if (elem.isJsonPrimitive()) {
                String idStr = elem.getAsString();
                Identifier id = Identifier.tryParse(idStr);
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    Block block = BuiltInRegistries.BLOCK.getValue(id);
                    // Bare ids carry no color, so the block's default from GlowColors.forBlock is
                    // used.
                    GlowState.addTarget(block, GlowColors.forBlock(block));
                }
            } else if (elem.isJsonObject()) {
                JsonObject obj = elem.getAsJsonObject();
                // An object without "id" throws here, and load's catch then ends the whole legacy
                // import.
                String idStr = obj.get("id").getAsString();
                String hexColor = obj.has("color") ? obj.get("color").getAsString() : null;
                Identifier id = Identifier.tryParse(idStr);
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    Block block = BuiltInRegistries.BLOCK.getValue(id);
                    int color;
                    if (hexColor != null) {
                        try {
                            // Parsing as unsigned long and casting keeps the low 32 bits, so an
                            // eight-digit ARGB value with the top bit set is accepted, which
                            // Integer.parseInt would reject as out of range.
                            color = (int) Long.parseUnsignedLong(hexColor, 16);
                        } catch (NumberFormatException e) {
                            // An unparseable hex string falls back to the block's default color
                            // instead of skipping the block.
                            color = GlowColors.forBlock(block);
                        }
                    } else {
                        color = GlowColors.forBlock(block);
                    }
                    GlowState.addTarget(block, color);
                }
            }
        }
    }
}
