/*
 * Keeps per-world block statistics in static maps: found and mined counts per block registry id,
 * plus mining timestamps for trailing-window queries. enterWorld writes any pending changes to the
 * previous world's file before switching the key and loading the new world's JSON file. The record
 * methods count only while stats are enabled and a world is set, and each marks the data dirty.
 * tick then writes dirty data once more than two seconds have passed since the last save, while
 * saveNow writes at once. Timestamps older than one day are dropped on every save and load.
 */
package de.Normerio.glowblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class GlowStats {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Minimum gap between the last save attempt and the next save that tick triggers.
   */
  private static final long SAVE_DEBOUNCE_MS = 2000L;
  public static final long HOUR_MS = 60L * 60 * 1000;
  public static final long DAY_MS = 24L * HOUR_MS;

  // Persisted per block: [0] = found, [1] = mined.
  private static final Map<String, int[]> counts = new HashMap<>();
  // Mining timestamps (epoch ms), ascending, pruned to the last 24h.
  private static final Map<String, LongArrayList> minedTimes = new HashMap<>();
  /**
   * Null until enterWorld runs; while null nothing is recorded, saved or loaded.
   */
  private static String worldKey = null;
  /**
   * Set by recordings and reset, and cleared by saveNow and load, so it means the maps differ from
   * the file.
   */
  private static boolean dirty = false;
  private static long lastSaveTime = 0L;

  private GlowStats() {
  }

  static void enterWorld(String key) {
    // Saving before the key changes sends the old world's unsaved counts to the old world's file;
    // load then replaces the maps.
    saveNow();
    worldKey = key;
    load();
  }

  static void recordFound(Block block) {
    int[] c = entry(block);
    if (c == null) return;
    c[0]++;
    dirty = true;
  }

  static void recordMined(Block block) {
    int[] c = entry(block);
    if (c == null) return;
    c[1]++;
    // Appending the current time at the end keeps the list ascending, which minedWithin and
    // pruneOldTimes rely on.
    minedTimes.computeIfAbsent(key(block), k -> new LongArrayList()).add(System.currentTimeMillis());
    dirty = true;
  }

  public static int found(Block block) {
    int[] c = counts.get(key(block));
    return c == null ? 0 : c[0];
  }

  public static int mined(Block block) {
    int[] c = counts.get(key(block));
    return c == null ? 0 : c[1];
  }

  /** Blocks mined within the given trailing window before now. */
  public static int minedWithin(Block block, long windowMs) {
    LongArrayList times = minedTimes.get(key(block));
    if (times == null) return 0;
    long since = System.currentTimeMillis() - windowMs;
    int n = 0;
    // Walks back from the newest entry and stops at the first older one. Example: times [1000,
    // 5000, 9000], now 10000 and window 6000 give since = 4000, so 9000 and 5000 count and the
    // loop stops at 1000, giving 2.
    for (int i = times.size() - 1; i >= 0 && times.getLong(i) >= since; i--) n++;
    return n;
  }

  /** All blocks that have any recorded stats in the current world. */
  public static List<Block> blocksWithStats() {
    List<Block> result = new ArrayList<>();
    // Only ids that parse and are still in the block registry become rows; other keys stay in
    // counts but are skipped here.
    for (String idStr : counts.keySet()) {
      Identifier id = Identifier.tryParse(idStr);
      if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
        result.add(BuiltInRegistries.BLOCK.getValue(id));
      }
    }
    return result;
  }

  public static boolean hasWorld() {
    return worldKey != null;
  }

  public static void reset() {
    // With a world set, the maps are emptied and an empty object is written at once rather than
    // waiting for tick.
    if (worldKey == null) return;
    counts.clear();
    minedTimes.clear();
    dirty = true;
    saveNow();
  }

  private static int[] entry(Block block) {
    // A null result tells both record methods to skip the event.
    if (!GlowState.isStatsEnabled() || worldKey == null) return null;
    String id = key(block);
    if (id == null) return null;
    // A block seen for the first time starts at found 0 and mined 0.
    return counts.computeIfAbsent(id, k -> new int[2]);
  }

  /** The block's registry id as text, null if unregistered; waypoints use it too. */
  static String key(Block block) {
    Identifier id = BuiltInRegistries.BLOCK.getKey(block);
    return id == null ? null : id.toString();
  }

  private static Path file() {
    return worldFile("stats", worldKey);
  }

  /** The JSON file of one world key in a folder under config/glowblock/; waypoints use it too. */
  static Path worldFile(String folder, String key) {
    // Every character outside letters, digits, '_', '.' and '-' becomes '_'. For example "a b:c"
    // becomes "a_b_c"; the key's hash keeps keys that read alike apart.
    String safe = key.replaceAll("[^a-zA-Z0-9_.\\-]", "_")
        + "_" + Integer.toHexString(key.hashCode());
    return FabricLoader.getInstance().getConfigDir()
        .resolve("glowblock").resolve(folder).resolve(safe + ".json");
  }

  public static void tick() {
    // lastSaveTime is set before the write, so after a failed write the retry also waits out the
    // two seconds.
    if (dirty && System.currentTimeMillis() - lastSaveTime > SAVE_DEBOUNCE_MS) {
      saveNow();
    }
  }

  public static synchronized void saveNow() {
    if (!dirty || worldKey == null) return;
    // Cleared before writing; a failed write sets it again, so tick retries it.
    dirty = false;
    lastSaveTime = System.currentTimeMillis();
    // Pruning first means the file holds only the last 24 hours of timestamps.
    pruneOldTimes();

    JsonObject root = new JsonObject();
    for (Map.Entry<String, int[]> entry : counts.entrySet()) {
      JsonObject obj = new JsonObject();
      obj.addProperty("found", entry.getValue()[0]);
      obj.addProperty("mined", entry.getValue()[1]);
      LongArrayList times = minedTimes.get(entry.getKey());
      if (times != null && !times.isEmpty()) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i < times.size(); i++) arr.add(times.getLong(i));
        obj.add("minedTimes", arr);
      }
      root.add(entry.getKey(), obj);
    }
    try {
      Path path = file();
      // Creates config/glowblock/stats on the first save.
      Files.createDirectories(path.getParent());
      Files.writeString(path, GSON.toJson(root));
    } catch (IOException e) {
      dirty = true;
      GlowBlockMod.LOGGER.error("Failed to save stats", e);
    }
  }

  private static void pruneOldTimes() {
    long since = System.currentTimeMillis() - DAY_MS;
    for (LongArrayList times : minedTimes.values()) {
      int drop = 0;
      while (drop < times.size() && times.getLong(drop) < since) drop++;
      // Old entries form one run at the front because the list is ascending, so a single range
      // removal drops them all.
      if (drop > 0) times.removeElements(0, drop);
    }
    // Drops blocks with no mining in the last day from the timestamp map; their counts stay.
    minedTimes.values().removeIf(LongArrayList::isEmpty);
  }

  private static void load() {
    counts.clear();
    minedTimes.clear();
    dirty = false;
    if (worldKey == null) return;
    Path path = file();
    if (!Files.exists(path)) return;
    try {
      JsonElement parsed = JsonParser.parseString(Files.readString(path));
      if (!parsed.isJsonObject()) return;
      for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
        if (!entry.getValue().isJsonObject()) continue;
        JsonObject obj = entry.getValue().getAsJsonObject();
        // A missing field reads as 0.
        int found = obj.has("found") ? obj.get("found").getAsInt() : 0;
        int mined = obj.has("mined") ? obj.get("mined").getAsInt() : 0;
        counts.put(entry.getKey(), new int[]{found, mined});
        if (obj.has("minedTimes") && obj.get("minedTimes").isJsonArray()) {
          LongArrayList times = new LongArrayList();
          for (JsonElement t : obj.getAsJsonArray("minedTimes")) times.add(t.getAsLong());
          // Sorts the backing array up to size, restoring the ascending order that minedWithin
          // needs if the file lists times out of order.
          Arrays.sort(times.elements(), 0, times.size());
          minedTimes.put(entry.getKey(), times);
        }
      }
    } catch (Exception e) {
      // The error is logged; entries read before the failure stay loaded.
      GlowBlockMod.LOGGER.error("Failed to load stats", e);
    }
    pruneOldTimes();
  }
}
