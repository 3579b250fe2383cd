package de.Normerio.glowblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Presets are stored as one JSON file each in <code>config/glowblock/presets/</code>.
 *
 * <p>The file name is a sanitized "slug" (lowercase, special characters → underscore),
 * and the file content is a small JSON document with a display name plus a map
 * <code>blockId → "#AARRGGBB"</code> (six-digit "#RRGGBB" values are read as opaque).
 *
 * <p><b>Format of a preset file:</b>
 * <pre>
 * {
 *   "name": "Diamond-Setup",
 *   "blocks": {
 *     "minecraft:nether_portal": "#FF00FF",
 *     "minecraft:end_portal":    "#7F00FF"
 *   }
 * }
 * </pre>
 */
public final class GlowPresetStore {

    private GlowPresetStore() {}

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Path presetDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("glowblock").resolve("presets");
    }

    // ============================================================
    // Loading
    // ============================================================

    /**
     * Loads all presets from disk. Broken files are skipped (and logged).
     * Entries are sorted by display name.
     */
    public static List<GlowPreset> loadAll() {
        Path dir = presetDir();
        List<GlowPreset> out = new ArrayList<>();
        // A missing folder yields an empty list, not an error.
        if (!Files.isDirectory(dir)) return out;

        try (Stream<Path> files = Files.list(dir)) {
            // The cast turns the stream into an Iterable so it can be used in an enhanced for.
            // Only direct children ending in ".json" are read, not subfolders.
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".json"))::iterator) {
                GlowPreset preset = readFile(f);
                if (preset != null) out.add(preset);
            }
        } catch (IOException e) {
            GlowBlockModSilent.LOGGER.error("[GlowPresetStore] Ordner nicht lesbar: {}", e.getMessage());
        }

        // Sorting uses the lower-cased name with Locale.ROOT so the order does not depend on the
        // system locale.
        out.sort(Comparator.comparing(p -> p.displayName().toLowerCase(Locale.ROOT)));
        return out;
    }

    private static GlowPreset readFile(Path file) {
        try {
            JsonObject root = JsonParser.parseString(Files.readString(file)).getAsJsonObject();

            // The slug always comes from the file name, never from the JSON, so saving later
            // writes back to the same file.
            String slug = stripExtension(file.getFileName().toString());
            // A missing "name" falls back to the slug. A non-string "name" throws, and the whole
            // file is skipped.
            String displayName = root.has("name") ? root.get("name").getAsString() : slug;

            GlowPreset preset = new GlowPreset(slug, displayName);

            if (root.has("blocks") && root.get("blocks").isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("blocks").entrySet()) {
                    Integer color = parseColor(e.getValue());
                    // An entry with an unreadable color is kept with the same fallback value
                    // GlowState uses as its default target color, rather than dropped.
                    preset.put(e.getKey(), color != null ? color : GlowColors.DEFAULT);
                }
            }
            return preset;

        } catch (Exception e) {
            GlowBlockModSilent.LOGGER.error("[GlowPresetStore] Preset '{}' kaputt: {}", file.getFileName(), e.getMessage());
            return null;
        }
    }

    // ============================================================
    // Save
    // ============================================================

    /** Writes a preset to disk. Existing file is overwritten. */
    public static boolean save(GlowPreset preset) {
        Path dir = presetDir();
        try {
            Files.createDirectories(dir);

            JsonObject root = new JsonObject();
            root.addProperty("name", preset.displayName());

            JsonObject blocks = new JsonObject();
            // Sorting by block id gives a stable key order in the written file.
            TreeMap<String, Integer> sorted = new TreeMap<>(preset.entries());
            // %08X always writes eight digits, with the alpha byte first. A negative int prints as
            // its two's-complement bits, e.g. 0xFF00FF00 becomes "#FF00FF00", so reading it back
            // takes the 8-digit branch of parseColor.
            sorted.forEach((id, argb) -> blocks.addProperty(id, String.format("#%08X", argb)));
            root.add("blocks", blocks);

            Files.writeString(dir.resolve(preset.fileStem() + ".json"), GSON.toJson(root));
            return true;

        } catch (IOException e) {
            GlowBlockModSilent.LOGGER.error("[GlowPresetStore] Speichern fehlgeschlagen: {}", e.getMessage());
            return false;
        }
    }

    /** Deletes a preset file from disk. */
    public static boolean delete(GlowPreset preset) {
        try {
            // Returns false both when no file existed and on an I/O error.
            return Files.deleteIfExists(presetDir().resolve(preset.fileStem() + ".json"));
        } catch (IOException e) {
            GlowBlockModSilent.LOGGER.error("[GlowPresetStore] Löschen fehlgeschlagen: {}", e.getMessage());
            return false;
        }
    }

    /**
     * Renames a preset. The slug follows the name automatically
     * (collision-safe). Old file is removed.
     */
    public static boolean rename(GlowPreset preset, String newDisplayName) {
        String oldSlug = preset.fileStem();
        // The name and stem are changed in memory before the save. If the save fails, the object
        // keeps them and the old file stays on disk.
        preset.setDisplayName(newDisplayName);

        // Only pick a new slug when the sanitized name differs from the current one.
        String newSlugBase = sanitizeStem(newDisplayName);
        if (!newSlugBase.equals(oldSlug)) {
            // Passing the old slug lets the preset's own file not count as a collision. For
            // example, base "ore" with old slug "ore_2" and an existing ore.json tries "ore_2",
            // matches the allowed stem, and keeps it.
            String newSlug = uniqueStem(newSlugBase, oldSlug);
            preset.setFileStem(newSlug);
        }

        // The new file is written before the old one is deleted, so a failed save never loses the
        // old file.
        if (!save(preset)) return false;
        if (!preset.fileStem().equals(oldSlug)) {
            // A failed delete is ignored and true is still returned.
            try { Files.deleteIfExists(presetDir().resolve(oldSlug + ".json")); } catch (IOException ignored) {}
        }
        return true;
    }

    /** Creates a new, empty preset with the given display name. */
    public static GlowPreset createEmpty(String displayName) {
        // With null allowed, every existing file counts as a collision, so a new preset never
        // overwrites one.
        String stem = uniqueStem(sanitizeStem(displayName), null);
        GlowPreset preset = new GlowPreset(stem, displayName);
        // The preset is returned whether or not the write succeeded.
        save(preset);
        return preset;
    }

    // ============================================================
    // Helpers
    // ============================================================

    private static Integer parseColor(JsonElement el) {
        // Numbers, objects and null all yield null, which the caller replaces with the fallback
        // color.
        if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) return null;
        String hex = el.getAsString().trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        try {
            // Six digits get a fully opaque alpha, e.g. "FF00FF" becomes 0xFFFF00FF.
            if (hex.length() == 6) return 0xFF000000 | Integer.parseInt(hex, 16);
            // Parsed as long because values from "80000000" upward overflow Integer.parseInt. The
            // cast keeps the low 32 bits, so "FF00FF00" becomes 0xFF00FF00.
            if (hex.length() == 8) return (int) Long.parseLong(hex, 16);
            return null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String stripExtension(String fileName) {
        // Only the last extension is removed: "a.b.json" becomes "a.b".
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? fileName : fileName.substring(0, dot);
    }

    /**
     * Makes a robust filename from a free-form display name:
     * lowercase, only [a-z0-9_-], everything else becomes '_'.
     */
    private static String sanitizeStem(String name) {
        // Runs of disallowed characters collapse to one underscore, and leading and trailing
        // underscores are dropped. For example, "Über Ore!" becomes "_ber_ore_" and then
        // "ber_ore".
        String s = name.trim().toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9_-]+", "_")
            .replaceAll("^_+|_+$", "");
        // A blank name, or one made only of symbols, falls back to "preset".
        return s.isEmpty() ? "preset" : s;
    }

    /**
     * Ensures the stem collides with no existing file, unless it equals `allow`
     * (the current own file name, e.g. during a rename).
     */
    private static String uniqueStem(String base, String allow) {
        Path dir = presetDir();
        String candidate = base;
        int n = 2;
        // Suffixes start at 2: "ore", then "ore_2", then "ore_3".
        while (!candidate.equals(allow) && Files.exists(dir.resolve(candidate + ".json"))) {
            candidate = base + "_" + (n++);
        }
        return candidate;
    }
}
