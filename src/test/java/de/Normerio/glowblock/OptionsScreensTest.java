/*
 * Drives the options, common-block filter and stats screens through the Game harness by clicking
 * labelled buttons, then checks the state each click changes. The screen and shot helpers come
 * from ConfigScreenTest, and active looks up a widget by its label. Each test begins with no
 * screen open, so every screen is opened by class name through the harness.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static de.Normerio.glowblock.ConfigScreenTest.screen;
import static de.Normerio.glowblock.ConfigScreenTest.shot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;

class OptionsScreensTest {
    /**
     * Finds the first child widget whose text equals label and reports whether it is enabled;
     * throws NoSuchElementException when no widget carries that label.
     */
    private static boolean active(String label) {
        return screen().children().stream().filter(w -> w.getMessage().getString().equals(label))
                .findFirst().orElseThrow().active;
    }

    @BeforeEach
    void noScreen() {
        Game.run();
        Minecraft.getInstance().setScreenAndShow(null);
    }

    /** J18: the options toggles change the display state and are written to the config; the filter opens. */
    @Test
    void optionsTogglesAreSavedAndOpenTheFilter() throws Exception {
        Game.run("open de.Normerio.glowblock.GlowOptionsScreen");
        // Each toggle starts On, so one click each turns all four display flags off.
        for (String toggle : List.of("X-ray: On", "Beam: On", "Fill: On", "Distance fade: On")) Game.click(toggle);
        assertEquals(List.of(false, false, false, false), List.of(GlowState.isXrayEnabled(),
                GlowState.isBeamsEnabled(), GlowState.isFillEnabled(), GlowState.isDistanceFadeEnabled()));
        // The config is read only after a 600 ms wait and a tick; the test needs both before the
        // file holds the new display values.
        Thread.sleep(600);
        Game.run("tick");
        JsonObject display = JsonParser.parseString(Files.readString(Game.config("glowblock.json")))
                .getAsJsonObject().getAsJsonObject("display");
        for (String key : List.of("xray", "beams", "fill", "distanceFade")) {
            assertFalse(display.get(key).getAsBoolean(), key);
        }
        // The options screen also opens the filter screen.
        Game.click("Common blocks...");
        assertInstanceOf(GlowFilterScreen.class, screen());
    }

    /** J19: the filter lists common blocks, × un-filters one, + Block filters another, Reset drops overrides. */
    @Test
    void filterScreenUnfiltersFiltersAndResets() {
        // first is taken before the screen opens, as the head of the filtered list; it is the
        // block the first × is expected to un-filter.
        Block first = GlowBlockFilter.listFiltered().get(0), diamond = block("diamond_ore");
        Game.run("open de.Normerio.glowblock.GlowFilterScreen");
        // Eight × buttons, one per listed common block; Reset stays disabled while no override
        // exists.
        assertEquals(8, screen().children().stream().filter(w -> w.getMessage().getString().equals("×")).count());
        assertFalse(active("Reset"));
        Game.click("×", 0);
        assertFalse(GlowBlockFilter.isCommon(first));
        assertTrue(active("Reset"));
        Game.click("+ Block");
        // The picker sequence adds diamond_ore to the common filter, and Reset then removes both
        // overrides: first comes back and diamond drops out.
        Game.run("click 300 66", "type diamond_ore", "click 139 101", "escape");
        assertTrue(GlowBlockFilter.isCommon(diamond));
        Game.click("Reset");
        assertTrue(GlowBlockFilter.isCommon(first));
        assertFalse(GlowBlockFilter.isCommon(diamond));
        assertFalse(active("Reset"));
    }

    /** J20: the stats screen shows hour, day, total and found of a mined block; stats toggle; two-step reset. */
    @Test
    void statsScreenShowsCountsTogglesAndResetsInTwoSteps() throws Exception {
        Block diamond = block("diamond_ore");
        GlowState.reset();
        // Key H tracks diamond ore, ten ticks find it, and it is then broken, so found and mined
        // are both 1 when the stats screen opens.
        Game.run("setblock 0 65 5 minecraft:diamond_ore", "key H", "tick 10", "break 0 65 5",
                "open de.Normerio.glowblock.GlowStatsScreen");
        BufferedImage img = shot(); // row 0 digits end at the column edges; white when above 0
        // Samples y 95 at x = 110 + right - 4, which gives 342, 398, 454 and 510 for four columns
        // 56 apart; white at each point means that count is above 0.
        for (int right : new int[] {236, 292, 348, 404}) assertEquals(0xFFFFFFFF, img.getRGB(110 + right - 4, 95));

        Game.click("Stats: On");
        assertFalse(GlowState.isStatsEnabled());
        Game.click("Stats: Off");
        assertTrue(GlowState.isStatsEnabled());
        // The first click only arms the reset: mined stays 1 until Really reset? is clicked.
        Game.click("Reset stats");
        assertEquals(1, GlowStats.mined(diamond));
        Game.click("Really reset?");
        assertEquals(List.of(0, 0), List.of(GlowStats.mined(diamond), GlowStats.found(diamond)));
    }
}
