/*
 * Checks how player actions reach the tracking state: breaking or replacing blocks, key H
 * quick-add, key G and Mod Menu opening the config screen, and the /glow stats commands. Each test
 * runs in its own new world named from the worlds counter, so stats and waypoints from earlier
 * tests never show. Setup also turns stats recording on, clears tracking and releases shift before
 * the first tick.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

class PlayerActionsTest {
    private static final Block DIAMOND = block("diamond_ore");
    /**
     * Counter for the world names p0, p1 and so on; it is static so it keeps counting across test
     * instances.
     */
    private static int worlds;

    /** Each test starts in a new empty world (fresh stats) with nothing tracked. */
    @BeforeEach
    void freshWorld() {
        GlowState.reset();
        GlowState.setStatsEnabled(true);
        // Rotation 0 0 from (0.5, 64, 0.5) puts (0, 65, 5) in sight; shift is released so key H
        // does not force-add.
        Game.run("world p" + worlds++, "tp 0.5 64 0.5 0 0", "shift off", "tick");
    }

    /** J5: a broken block leaves seen and waypoints and counts as mined; a replaced one drops out after ticks, not mined. */
    @Test
    void brokenAndReplacedBlocksDropOut() {
        // Diamonds at x 0 and x 2 are tracked, and ten ticks find both.
        Game.run("setblock 0 65 5 minecraft:diamond_ore", "setblock 2 65 5 minecraft:diamond_ore", "key H", "tick 10");
        assertEquals(2, GlowState.totalSeen());
        // Breaking a tracked block removes it and counts one mined; breaking untracked stone
        // counts nothing.
        Game.run("break 0 65 5", "setblock 4 65 5 minecraft:stone", "break 4 65 5");
        assertFalse(GlowState.isSeen(DIAMOND, BlockPos.asLong(0, 65, 5)));
        assertEquals(1, GlowStats.mined(DIAMOND));
        assertEquals(1, GlowStats.minedWithin(DIAMOND, GlowStats.HOUR_MS));
        assertEquals(0, GlowStats.mined(block("stone")));
        // Once replaced by iron ore, the position stays seen until later ticks check it; it then
        // drops out, draws no outline and adds no mining.
        Game.run("setblock 2 65 5 minecraft:iron_ore");
        assertTrue(GlowState.isSeen(DIAMOND, BlockPos.asLong(2, 65, 5)));
        String out = Game.run("tick 10", "gizmos");
        assertEquals(0, GlowState.totalSeen());
        assertFalse(out.contains("line"), out);
        assertEquals(1, GlowStats.mined(DIAMOND));
        // Re-tracking after the drop shows the position was also removed from the waypoints.
        GlowState.removeTarget(DIAMOND);
        GlowState.addTargetWithSavedColor(DIAMOND);
        assertEquals(0, GlowState.totalSeen());
    }

    /** J6: key H says no target, too common, added with shift, removed; a re-added block keeps its changed colour. */
    @Test
    void quickAddTogglesTrackingWithSavedColour() {
        Block stone = block("stone"), gold = block("gold_ore");
        // Pitch -90 looks straight up, so nothing is in sight; the stone then placed ahead is
        // refused as too common.
        String out = Game.run("tp 0.5 64 0.5 0 -90", "key H", "tick", "tp 0.5 64 0.5 0 0",
                "setblock 0 65 5 minecraft:stone", "key H", "tick");
        assertTrue(out.contains("[chat] GlowBlock: no block in sight"), out);
        assertTrue(out.contains("[chat] GlowBlock: Stone is too common (hold Shift to add it anyway)"), out);
        assertFalse(GlowState.isTracked(stone));
        // Holding shift adds stone anyway, and a second key H on the tracked block removes it.
        out = Game.run("shift on", "key H", "tick", "shift off");
        assertTrue(out.contains("[chat] GlowBlock: Stone added") && GlowState.isTracked(stone), out);
        out = Game.run("key H", "tick");
        assertTrue(out.contains("[chat] GlowBlock: Stone removed") && !GlowState.isTracked(stone), out);
        // Gold is tracked with a custom colour, so the first key H removes it and the second adds
        // it back with FF112233, which shows in the gizmo line.
        GlowState.addTarget(gold, 0xFF112233);
        out = Game.run("setblock 0 65 5 minecraft:gold_ore", "key H", "tick", "key H", "tick 10", "gizmos");
        assertTrue(out.contains("Gold Ore removed") && out.contains("Gold Ore added"), out);
        assertTrue(out.contains("line (0, 65, 5) (1, 65, 5) colour FF112233"), out);
    }

    /** J7: key G opens the config screen, Fertig returns to the game; from Mod Menu Fertig returns to Mod Menu. */
    @Test
    void configScreenOpensFromKeyAndModMenu() {
        Minecraft mc = Minecraft.getInstance();
        Game.run("key G", "tick");
        assertInstanceOf(GlowConfigScreen.class, mc.screen);
        Game.click("Fertig");
        assertNull(mc.screen);
        // Opened through Mod Menu, Fertig returns to the ModsScreen instead of closing the screen.
        Game.run("modmenu");
        assertInstanceOf(GlowConfigScreen.class, mc.screen);
        Game.click("Fertig");
        assertInstanceOf(ModsScreen.class, mc.screen);
        Game.run("escape");
    }

    /** J8: /glow stats toggles recording (saved in config), /glow stats reset clears this world's stats, /glow x changes nothing. */
    @Test
    void glowStatsCommands() throws Exception {
        // With stats off, nothing is found or mined even while tracking and breaking; /glow x
        // changes nothing.
        String out = Game.run("/glow stats", "/glow x", "setblock 0 65 5 minecraft:diamond_ore", "key H", "tick 10",
                "break 0 65 5");
        assertTrue(out.contains("[chat] GlowBlock: stats off"), out);
        assertFalse(GlowState.isStatsEnabled());
        assertEquals(0, GlowStats.found(DIAMOND) + GlowStats.mined(DIAMOND));
        // The 600 ms wait and a tick come before the config file is read, and only then must
        // display.stats be false.
        Thread.sleep(600);
        Game.run("tick");
        String config = Files.readString(Game.config("glowblock.json"));
        assertFalse(JsonParser.parseString(config).getAsJsonObject().getAsJsonObject("display").get("stats").getAsBoolean(), config);
        // Diamond is still tracked, so ten ticks after stats are turned back on find the newly
        // placed block once.
        out = Game.run("/glow stats", "setblock 0 65 5 minecraft:diamond_ore", "tick 10");
        assertTrue(out.contains("[chat] GlowBlock: stats on"), out);
        assertEquals(1, GlowStats.found(DIAMOND));
        out = Game.run("/glow stats reset");
        assertTrue(out.contains("[chat] GlowBlock: stats of this world reset"), out);
        assertEquals(0, GlowStats.found(DIAMOND));
    }
}
