/*
 * Keeps a named, ordered map from block id strings to glow colour specs and moves it between three
 * forms: the live glow state, a pretty-printed JSON file in the config directory, and a prefixed
 * Base64 share string. Every file operation builds its path from the sanitized current name, so
 * save, load, deleteFile and rename all agree on the file, and rename must be used to change the
 * name of a preset that is already saved. applyToState replaces the global glow targets with this
 * preset's resolvable entries, while fromCurrentState copies the tracked targets back into a new
 * preset. Missing folders or files give empty results rather than errors.
 */
package de.Normerio.glowblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Named glow preset containing a map of block_id -> GlowColorSpec.
 * Persisted as .json files under config/glowblock/presets/.
 */
public class GlowPreset {

    // ------- Instance state -------

    private String name;
    /**
     * LinkedHashMap keeps insertion order, so saved files and share strings list blocks in the
     * order they were added; getBlocks hands out this live map, so edits through it change the
     * preset directly.
     */
    private final Map<String, GlowColorSpec> blocks = new LinkedHashMap<>();

    /**
     * Format tag placed before the Base64 payload; fromShareString rejects any text that does not
     * start with it.
     */
    private static final String SHARE_PREFIX = "GLOW1:";

    public GlowPreset(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public Map<String, GlowColorSpec> getBlocks() { return blocks; }

    public void putBlock(String blockId, GlowColorSpec spec) {
        // putBlock never stores null: a null spec becomes a solid default, so the toJson calls in
        // save and toShareString have a value for every entry it added.
        blocks.put(blockId, spec != null ? spec : GlowColorSpec.solid(GlowColors.DEFAULT));
    }

    public void removeBlock(String blockId) {
        blocks.remove(blockId);
    }

    public boolean hasBlock(String blockId) {
        return blocks.containsKey(blockId);
    }

    public GlowColorSpec getSpec(String blockId) {
        GlowColorSpec spec = blocks.get(blockId);
        // An absent id yields a fresh solid default that is returned but not stored in the map.
        return spec != null ? spec : GlowColorSpec.solid(GlowColors.DEFAULT);
    }

    // ------- Apply -------

    public void applyToState() {
        // Reset first so targets from an earlier preset do not linger; ids that fail to parse or
        // are not in the block registry are skipped without error.
        GlowState.reset();
        for (Map.Entry<String, GlowColorSpec> entry : blocks.entrySet()) {
            Identifier id = Identifier.tryParse(entry.getKey());
            if (id == null || !BuiltInRegistries.BLOCK.containsKey(id)) continue;
            Block block = BuiltInRegistries.BLOCK.getValue(id);
            GlowState.addTarget(block, entry.getValue());
        }
    }

    // ------- File I/O -------

    private static Path getPresetsDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("glowblock").resolve("presets");
    }

    private static String sanitizeFilename(String name) {
        // Keeps ASCII letters, digits, underscore, hyphen, space and the German umlauts and sharp
        // s, then trims, so "My/Preset!" becomes "MyPreset"; a name made only of removed
        // characters becomes "", which rename and fromShareString check for.
        return name.replaceAll("[^a-zA-Z0-9_\\-\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df ]", "").trim();
    }

    public void save() {
        try {
            Path dir = getPresetsDir();
            Files.createDirectories(dir);
            JsonObject root = new JsonObject();
            for (Map.Entry<String, GlowColorSpec> e : blocks.entrySet()) {
                root.add(e.getKey(), e.getValue().toJson());
            }
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            // Names that sanitize alike, such as "Ores!" and "Ores", map to one file, and the
            // later save overwrites it.
            Path file = dir.resolve(sanitizeFilename(name) + ".json");
            Files.writeString(file, gson.toJson(root));
        } catch (IOException e) {
            GlowBlockMod.LOGGER.error("Failed to save preset '{}'", name, e);
        }
    }

    public void deleteFile() {
        try {
            Path file = getPresetsDir().resolve(sanitizeFilename(name) + ".json");
            Files.deleteIfExists(file);
        } catch (IOException e) {
            GlowBlockMod.LOGGER.error("Failed to delete preset '{}'", name, e);
        }
    }

    public boolean rename(String newName) {
        String oldSafe = sanitizeFilename(name);
        String newSafe = sanitizeFilename(newName);
        if (newSafe.isEmpty()) return false;
        try {
            Path dir = getPresetsDir();
            Path oldFile = dir.resolve(oldSafe + ".json");
            Path newFile = dir.resolve(newSafe + ".json");
            // Also refuses a rename whose sanitized form equals the current one, since the
            // existing old file is then the target; a preset never saved has no old file, so only
            // the name changes.
            if (Files.exists(newFile)) return false;
            if (Files.exists(oldFile)) Files.move(oldFile, newFile);
            this.name = newName;
            return true;
        } catch (IOException e) {
            GlowBlockMod.LOGGER.error("Failed to rename preset '{}' to '{}'", name, newName, e);
            return false;
        }
    }

    /** Loads a preset by name. Returns empty preset if file does not exist. */
    public static GlowPreset load(String name) {
        GlowPreset preset = new GlowPreset(name);
        try {
            Path file = getPresetsDir().resolve(sanitizeFilename(name) + ".json");
            // A missing file yields an empty preset with the given name; any failure while reading
            // or parsing is logged and whatever entries were added before it remain.
            if (!Files.exists(file)) return preset;
            String json = Files.readString(file);
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : root.entrySet()) {
                preset.blocks.put(e.getKey(), GlowColorSpec.fromJson(e.getValue()));
            }
        } catch (Exception e) {
            GlowBlockMod.LOGGER.error("Failed to load preset '{}'", name, e);
        }
        return preset;
    }

    /** Returns sorted list of available preset names. */
    public static List<String> listAll() {
        List<String> names = new ArrayList<>();
        try {
            Path dir = getPresetsDir();
            if (!Files.exists(dir)) return names;
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*.json")) {
                for (Path p : stream) {
                    String fileName = p.getFileName().toString();
                    // Drops the five characters of ".json", so the list holds file stems, that is
                    // sanitized names, which load resolves back to the same files.
                    names.add(fileName.substring(0, fileName.length() - 5));
                }
            }
        } catch (IOException e) {
            GlowBlockMod.LOGGER.error("Failed to list presets", e);
        }
        // Natural String order, so uppercase names sort before lowercase ones.
        Collections.sort(names);
        return names;
    }

    // ------- Share strings -------

    /** Serializes this preset to a shareable "GLOW1:&lt;base64&gt;" string. */
    public String toShareString() {
        JsonObject blocksJson = new JsonObject();
        for (Map.Entry<String, GlowColorSpec> e : blocks.entrySet()) {
            blocksJson.add(e.getKey(), e.getValue().toJson());
        }
        JsonObject root = new JsonObject();
        root.addProperty("name", name);
        root.add("blocks", blocksJson);
        // Compact JSON with "name" and "blocks" keys, encoded as UTF-8 and then standard Base64.
        byte[] bytes = new Gson().toJson(root).getBytes(StandardCharsets.UTF_8);
        return SHARE_PREFIX + Base64.getEncoder().encodeToString(bytes);
    }

    /** Parses a "GLOW1:&lt;base64&gt;" string into a GlowPreset, or null on invalid input. */
    public static GlowPreset fromShareString(String text) {
        if (text == null) return null;
        text = text.trim();
        if (!text.startsWith(SHARE_PREFIX)) return null;
        try {
            // Bad Base64, malformed JSON, a non-object root or a missing or non-object "blocks"
            // member all throw and end in the null return below.
            byte[] bytes = Base64.getDecoder().decode(text.substring(SHARE_PREFIX.length()));
            JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
            String name = root.has("name") ? root.get("name").getAsString().trim() : "";
            // A missing name or one that sanitizes to nothing becomes "Preset", so the result can
            // always be saved under a non-empty file name.
            if (sanitizeFilename(name).isEmpty()) name = "Preset";
            GlowPreset preset = new GlowPreset(name);
            for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("blocks").entrySet()) {
                preset.blocks.put(e.getKey(), GlowColorSpec.fromJson(e.getValue()));
            }
            return preset;
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends " 2", " 3", ... to the name until it does not collide with an existing preset. */
    public void makeNameUnique() {
        List<String> existing = listAll();
        String base = name;
        String candidate = base;
        int n = 2;
        // Candidates are compared in sanitized form against the file stems; with "Ores" and "Ores
        // 2" present, a preset named "Ores" becomes "Ores 3".
        while (existing.contains(sanitizeFilename(candidate))) {
            candidate = base + " " + (n++);
        }
        name = candidate;
    }

    /**
     * Creates a preset from the current in-game state (all tracked glow blocks).
     * The blocks map contains copies, so editing the preset afterwards does
     * not modify the live glow settings.
     */
    public static GlowPreset fromCurrentState(String name) {
        GlowPreset preset = new GlowPreset(name);
        for (Block block : GlowState.getTrackedBlocks()) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            // Blocks without a registry key are left out, since the map is keyed by id strings.
            if (id != null) {
                preset.blocks.put(id.toString(), GlowState.getSpec(block).copy());
            }
        }
        return preset;
    }
}
