/*
 * Keeps, per block id, the packed positions seen in the current world and dimension, and stores
 * them as pretty-printed JSON in the file GlowStats.worldFile picks for the world key. enterLevel
 * first saves what the old world still has pending, then switches the key, reloads the map and
 * replays the stored positions into GlowState. add and remove only mark the map dirty. tick writes
 * once the debounce interval has passed since the last save, and saveNow writes at once. All state
 * is static, so the class holds a single world at a time.
 */
package de.Normerio.glowblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Seen positions per block id (packed longs) of the current world, saved as JSON under the config
 * dir so they come back on re-entry without a rescan. Changes only set dirty; tick() or saveNow()
 * writes them.
 */
public final class GlowWaypoints {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
  /**
   * Minimum milliseconds between the last save and a save started by tick; saveNow does not check
   * it.
   */
  private static final long SAVE_DEBOUNCE_MS = 2000L;

  /**
   * Keyed by GlowStats.key(block). load clears and refills it on every world change, so it only
   * ever holds the current world's positions.
   */
  private static final Map<String, LongOpenHashSet> positions = new HashMap<>();
  /**
   * Null while no level is entered; add and saveNow do nothing in that state.
   */
  private static String worldKey = null;
  private static boolean dirty = false;
  private static long lastSaveTime = 0L;

  private GlowWaypoints() {
  }

  static void enterLevel(Level level) {
    // Pending positions are written while worldKey still names the world being left.
    saveNow();
    // The key must change before load, so that load reads the new world's file and not the old
    // one.
    worldKey = level == null ? null : key(level);
    load();
    // restoreFor only calls GlowState.restoreSeen and never add, so this replay does not set dirty
    // and writes nothing.
    for (Block block : GlowState.getTrackedBlocks()) restoreFor(block);
    GlowStats.enterWorld(worldKey);
  }

  /** True only for a position not stored yet in this world. */
  static boolean add(Block block, long packedPos) {
    String id = GlowStats.key(block);
    if (worldKey == null || id == null) return false;
    // The set's add returns false for a position already present, so a repeated sighting neither
    // sets dirty nor reports as new.
    if (!positions.computeIfAbsent(id, k -> new LongOpenHashSet()).add(packedPos)) return false;
    dirty = true;
    return true;
  }

  static void remove(Block block, long packedPos) {
    LongOpenHashSet set = positions.get(GlowStats.key(block));
    if (set != null && set.remove(packedPos)) dirty = true;
  }

  /** Gives a block its stored positions back, without stats or waypoint writes. */
  static void restoreFor(Block block) {
    LongOpenHashSet set = positions.get(GlowStats.key(block));
    if (set == null) return;
    for (LongIterator it = set.iterator(); it.hasNext(); ) GlowState.restoreSeen(block, it.nextLong());
  }

  public static void tick() {
    // Example: with the last save at 10 000 ms, a tick at 11 500 ms waits and a tick at 12 001 ms
    // writes.
    if (dirty && System.currentTimeMillis() - lastSaveTime > SAVE_DEBOUNCE_MS) {
      saveNow();
    }
  }

  public static synchronized void saveNow() {
    if (!dirty || worldKey == null) return;
    // dirty is cleared before the write so the catch below can set it again; lastSaveTime is
    // already updated, so a failed save is retried by tick only after another debounce interval.
    dirty = false;
    lastSaveTime = System.currentTimeMillis();
    JsonObject root = new JsonObject();
    for (Map.Entry<String, LongOpenHashSet> entry : positions.entrySet()) {
      JsonArray arr = new JsonArray();
      // Each set becomes a JSON array of numbers under its block id; an empty set is written as an
      // empty array.
      for (LongIterator it = entry.getValue().iterator(); it.hasNext(); ) arr.add(it.nextLong());
      root.add(entry.getKey(), arr);
    }
    try {
      Path path = file();
      Files.createDirectories(path.getParent());
      Files.writeString(path, GSON.toJson(root));
    } catch (IOException e) {
      dirty = true;
      GlowBlockMod.LOGGER.error("Failed to save waypoints", e);
    }
  }

  private static void load() {
    positions.clear();
    // A freshly loaded map matches the file, so it starts clean and is not written back.
    dirty = false;
    if (worldKey == null) return;
    Path path = file();
    if (!Files.exists(path)) return;
    try {
      JsonElement parsed = JsonParser.parseString(Files.readString(path));
      // A file that is not a JSON object leaves the map empty. If an error is thrown partway
      // through, the entries read before it stay in the map.
      if (!parsed.isJsonObject()) return;
      for (Map.Entry<String, JsonElement> entry : parsed.getAsJsonObject().entrySet()) {
        if (!entry.getValue().isJsonArray()) continue;
        LongOpenHashSet set = new LongOpenHashSet();
        // getAsLong throws on an element that is not a number; the catch below then drops this
        // entry's set and every entry after it.
        for (JsonElement p : entry.getValue().getAsJsonArray()) set.add(p.getAsLong());
        positions.put(entry.getKey(), set);
      }
    } catch (Exception e) {
      GlowBlockMod.LOGGER.error("Failed to load waypoints", e);
    }
  }

  /** The world's save name, or the server address, plus the dimension. */
  private static String key(Level level) {
    Minecraft client = Minecraft.getInstance();
    // A singleplayer world uses its save name and a server its address. Anything else falls back
    // to "unknown", so all such worlds share one file per dimension.
    String world = client.getSingleplayerServer() != null
        ? client.getSingleplayerServer().getWorldData().getLevelName()
        : client.getCurrentServer() != null ? client.getCurrentServer().ip : "unknown";
    // Example: a save named "New World" in the overworld gives "New World/minecraft:overworld".
    return world + "/" + level.dimension().identifier();
  }

  private static Path file() {
    return GlowStats.worldFile("waypoints", worldKey);
  }
}
