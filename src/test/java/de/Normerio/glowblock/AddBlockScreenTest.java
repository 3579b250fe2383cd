/*
 * Opens the config screen with G and goes through "+ Block" to the add-block screen. It searches
 * by id, by spaced id and by English name, and checks in GlowState that a left click on the first
 * result toggles tracking while a right click leaves it unchanged.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class AddBlockScreenTest {
    /** J13: search by id, spaced or English name; a left click on a cell toggles tracking, a right one not. */
    @Test
    void searchFindsBlocksAndLeftClickTogglesTracking() {
        // 360 308 is the config screen's "+ Block", 300 66 the search field, 139 101 the first cell.
        Game.run("key G", "tick", "click 360 308", "click 300 66", "type diamond_ore", "click 139 101");
        assertTrue(GlowState.isTracked(block("diamond_ore")));
        // The trailing 1 selects the right mouse button, so tracking must stay on.
        Game.run("click 139 101 1");
        assertTrue(GlowState.isTracked(block("diamond_ore")));
        Game.run("click 139 101");
        assertFalse(GlowState.isTracked(block("diamond_ore")));

        // escape leaves the add-block screen, so the same coordinates reopen it and its search
        // field for the next search.
        Game.run("escape", "click 360 308", "click 300 66", "type diamond ore", "click 139 101");
        assertTrue(GlowState.isTracked(block("diamond_ore")));
        Game.run("escape", "click 360 308", "click 300 66", "type block of diamond", "click 139 101");
        assertTrue(GlowState.isTracked(block("diamond_block")));
    }
}
