/*
 * Tests the mod's start-up paths through the Game harness. writeConfig runs once before all tests
 * and puts an object-format config in the folder Game.config names, so the client that Game.run
 * drives reads it when it starts; the first two tests share that client and its state. The third
 * test gives Game.process its own temporary game folder holding a legacy array config, then parses
 * the JSON files found there after its quit step.
 */
package de.Normerio.glowblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

class StartTest {
    /** The object-format config this JVM's client reads at start. */
    @BeforeAll
    static void writeConfig() throws IOException {
        // The folder must exist first, because Files.writeString creates no parent directories.
        Files.createDirectories(Game.config(""));
        // Colour FF123456 and fill false are what the client test checks: gold ore edges in that
        // colour and no filled cuboid.
        Files.writeString(Game.config("glowblock.json"), "{\"tracked\": [\"minecraft:gold_ore\"], \"colors\": "
                + "{\"minecraft:gold_ore\": {\"mode\": \"solid\", \"color\": \"FF123456\"}}, \"display\": {\"fill\": false}}");
    }

    private static JsonObject json(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    /** J1: the main entrypoint registers the glowing block (light 15), its item and its tab entry. */
    @Test
    void commonStartRegistersBlockItemAndTabEntry() {
        String out = Game.run("creative");
        Identifier id = Identifier.tryParse("glowblock:glowing_block");
        // Light emission 15 is the top of Minecraft's 0 to 15 light range.
        assertEquals(15, BuiltInRegistries.BLOCK.getValue(id).defaultBlockState().getLightEmission());
        assertTrue(BuiltInRegistries.ITEM.containsKey(id));
        assertTrue(out.contains("[creative] glowblock:glowing_block"), out);
    }

    /** J2: the client start reads the object-format config; ticks, keys H and G and /glow work. */
    @Test
    void clientStartReadsConfigAndRegistersKeysCommandAndTicks() {
        // The two /glow stats calls toggle stats off and then on; after the last key press the
        // config screen is expected to be open.
        String out = Game.run("setblock 0 65 5 minecraft:gold_ore", "tick 10", "gizmos", "/glow stats", "/glow stats",
                "key H", "tick", "key G", "tick");
        // One bottom edge of the gold ore at 0 65 5, drawn in the config's colour.
        assertTrue(out.contains("line (0, 65, 5) (1, 65, 5) colour FF123456"), out);
        assertFalse(out.contains("cuboid"), out);
        assertTrue(out.contains("[chat] GlowBlock: stats off") && out.contains("[chat] GlowBlock: stats on"), out);
        assertTrue(out.contains("[chat] GlowBlock: Gold Ore removed"), out);
        assertInstanceOf(GlowConfigScreen.class, Minecraft.getInstance().screen);
        // Leaves the config screen so the shared client is back in game for the other tests.
        Game.run("escape");
    }

    /** J2: the legacy array config is read at start; on quit config, waypoints and stats are written. */
    @Test
    void legacyConfigReadAndFilesWrittenOnQuit(@TempDir Path dir) throws Exception {
        Path config = dir.resolve("config");
        Files.createDirectories(config);
        // Legacy form: a bare array whose entries are an id string or an object with id and
        // colour.
        Files.writeString(config.resolve("glowblock.json"),
                "[\"minecraft:iron_ore\", {\"id\": \"minecraft:emerald_ore\", \"color\": \"FF00FF00\"}]");
        String out = Game.process(dir, "setblock 0 65 5 minecraft:iron_ore", "setblock 2 65 5 minecraft:emerald_ore",
                "tick 10", "gizmos", "break 0 65 5", "quit");
        // Iron ore, listed without a colour, is drawn in FFDDDDDD.
        assertTrue(out.contains("line (0, 65, 5) (1, 65, 5) colour FFDDDDDD"), out);
        assertTrue(out.contains("line (2, 65, 5) (3, 65, 5) colour FF00FF00"), out);
        JsonObject saved = json(config.resolve("glowblock.json"));
        // On quit the config is saved in object form, with both ids under tracked and emerald's
        // colour under colors.
        assertEquals(2, saved.getAsJsonArray("tracked").size(), saved.toString());
        assertEquals("FF00FF00", saved.getAsJsonObject("colors").getAsJsonObject("minecraft:emerald_ore").get("color").getAsString());
        // The waypoints and stats files share one name, built from the world name and dimension
        // and taken here from GlowStats.worldFile.
        String file = GlowStats.worldFile("stats", "New World/minecraft:overworld").getFileName().toString();
        JsonObject waypoints = json(config.resolve("glowblock/waypoints/" + file));
        // The broken iron ore leaves its waypoint list empty, while emerald's list keeps its
        // position packed by BlockPos.asLong.
        assertEquals(0, waypoints.getAsJsonArray("minecraft:iron_ore").size(), waypoints.toString());
        assertEquals(BlockPos.asLong(2, 65, 5), waypoints.getAsJsonArray("minecraft:emerald_ore").get(0).getAsLong());
        JsonObject stats = json(config.resolve("glowblock/stats/" + file));
        assertEquals(1, stats.getAsJsonObject("minecraft:iron_ore").get("mined").getAsInt(), stats.toString());
    }
}
