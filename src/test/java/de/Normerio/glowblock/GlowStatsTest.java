/*
 * Checks GlowStats, which keeps found and mined counts plus mined timestamps per world in a JSON
 * file under stats/. Tests switch worlds with harness commands and inspect both the in-memory
 * counts and the file written for the world just left. GlowState.checkWorldChange(null) shows that
 * stats follow the world GlowState knows.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Block;

class GlowStatsTest {
    private static final long MIN = 60_000L;

    /**
     * Path of the stats file for the named world's overworld; the key is the world name plus
     * /minecraft:overworld.
     */
    private static Path file(String world) {
        return GlowStats.worldFile("stats", world + "/minecraft:overworld");
    }

    /** J9 rule: hour/day windows over mined times; >24 h times are pruned; the file reloads on re-entry. */
    @Test
    void minedWindowsPruneAndReload() throws IOException {
        Game.run();
        long now = System.currentTimeMillis();
        Files.createDirectories(file("StatsOld").getParent());
        // Four mined times, at 1 min, 25 h, 30 min and 120 min ago, stored next to mined 4 and
        // found 5.
        Files.writeString(file("StatsOld"), "{\"minecraft:iron_ore\": {\"found\": 5, \"mined\": 4, \"minedTimes\": ["
                + (now - MIN) + ", " + (now - 25 * 60 * MIN) + ", " + (now - 30 * MIN) + ", " + (now - 120 * MIN) + "]}}");
        Game.run("world StatsOld", "tick");
        Block iron = block("iron_ore");
        assertEquals(5, GlowStats.found(iron));
        assertEquals(4, GlowStats.mined(iron));
        // The hour window holds the 1 and 30 min times (2); the day window adds the 120 min one
        // (3); the 25 h time counts in neither.
        assertEquals(2, GlowStats.minedWithin(iron, GlowStats.HOUR_MS));
        assertEquals(3, GlowStats.minedWithin(iron, GlowStats.DAY_MS));
        // A new mining adds one more time inside the hour, so 2 becomes 3.
        GlowStats.recordMined(iron);
        assertEquals(3, GlowStats.minedWithin(iron, GlowStats.HOUR_MS));

        // Leaving the world writes its file: mined is 4 + 1 = 5, and minedTimes has 4 entries, the
        // three kept times plus the new one, with the 25 h entry gone.
        Game.run("world StatsOther", "tick");
        assertEquals(0, GlowStats.mined(iron));
        JsonObject saved = JsonParser.parseString(Files.readString(file("StatsOld"))).getAsJsonObject();
        assertEquals(5, saved.getAsJsonObject("minecraft:iron_ore").get("mined").getAsInt());
        assertEquals(4, saved.getAsJsonObject("minecraft:iron_ore").getAsJsonArray("minedTimes").size());

        Game.run("world StatsOld", "tick");
        // Re-entry reads the file back, giving mined 5 with all four times inside a day.
        assertEquals(5, GlowStats.mined(iron));
        assertEquals(4, GlowStats.minedWithin(iron, GlowStats.DAY_MS));
    }

    /** J8/J9 rule: reset writes the emptied file at once; nothing is recorded with no world. */
    @Test
    void resetWritesAtOnceAndNoWorldRecordsNothing() throws IOException {
        Game.run("world StatsReset", "tick");
        Block gold = block("gold_ore");
        GlowStats.recordMined(gold);
        // reset empties both memory and the file at once; the file reads {} with no tick in
        // between.
        GlowStats.reset();
        assertTrue(GlowStats.blocksWithStats().isEmpty());
        assertEquals("{}", Files.readString(file("StatsReset")));

        // With no world, recordFound is dropped; the next tick detects the world again.
        GlowState.checkWorldChange(null);
        assertFalse(GlowStats.hasWorld());
        GlowStats.recordFound(gold);
        assertEquals(0, GlowStats.found(gold));
        Game.run("tick");
        assertTrue(GlowStats.hasWorld());
    }
}
