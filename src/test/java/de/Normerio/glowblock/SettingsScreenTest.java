/*
 * Drives the block settings screen and the groups screen by clicking fixed pixel positions and
 * labelled buttons. It then reads back the colour spec, stroke width and display flags from
 * GlowState, and the groups from GlowGroups. Setup closes any screen, clears tracking and drops
 * all groups. The settings screen edits the first block in getTrackedBlocks order, and a grouped
 * block's colour change goes to its group.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.ConfigScreenTest.backspace;
import static de.Normerio.glowblock.Game.block;
import static de.Normerio.glowblock.ConfigScreenTest.screen;
import static de.Normerio.glowblock.ConfigScreenTest.shot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Block;

class SettingsScreenTest {
    @BeforeEach
    void noScreenTargetsOrGroups() {
        Game.run();
        Minecraft.getInstance().setScreenAndShow(null);
        GlowState.reset();
        GlowGroups.fromJson(null); // drops all groups
    }

    /**
     * Creates a group: New group opens a name dialog, the Name field gets the text, and OK
     * confirms it.
     */
    private static void newGroup(String name) {
        Game.click("New group");
        Game.click("Name");
        Game.run("type " + name);
        Game.click("OK");
    }

    /** J16: hex, sliders, stroke width, swatches, rainbow, toggles, ◀ ▶, Copy to, the sub-screens and Done. */
    @Test
    void settingsScreenEditsTheBlockAndDisplay() throws IOException {
        GlowState.addTarget(block("diamond_ore"), 0xFF55FFFF);
        GlowState.addTarget(block("iron_ore"), 0xFFDDDDDD);
        // Copied into a list so the first and second tracked blocks can be picked out; ▶ and ◀ are
        // checked against this order.
        List<Block> tracked = new ArrayList<>(GlowState.getTrackedBlocks());
        Block first = tracked.get(0);
        // Hex field at 276,82; R slider 270 wide from 276,110, width slider at y 178; swatches 22 apart
        // from 314,214, the rainbow one last at 490.
        Game.run("open de.Normerio.glowblock.GlowSettingsScreen", "click 346 92");
        backspace(7);
        Game.run("type #102030");
        assertEquals(0xFF102030, GlowState.getSpec(first).getSolidColor());
        // x 411 on the R slider is 135 of its 270 pixels from 276, half way, giving red 0x80 while
        // green and blue stay 0x20 and 0x30.
        Game.run("click 411 119");
        assertEquals(0xFF802030, GlowState.getSpec(first).getSolidColor());
        // Dragging to x 546, the slider's right end at 276 + 270, gives full red 0xFF.
        Game.run("drag 546 119", "release 546 119");
        assertEquals(0xFFFF2030, GlowState.getSpec(first).getSolidColor());
        // The right end of the width slider gives a stroke width of 8.0.
        Game.run("click 546 187", "release 546 187");
        assertEquals(8.0f, GlowState.getStrokeWidth());
        // x 323 hits the first swatch, which starts at 314, giving FFFF3333; x 499 hits the
        // rainbow swatch at 490.
        Game.run("click 323 223");
        assertEquals(0xFFFF3333, GlowState.getSpec(first).getSolidColor());
        Game.run("click 499 223");
        assertTrue(GlowState.getSpec(first).isRainbow());
        for (String toggle : List.of("X-ray: On", "Beam: On", "Fill: On", "Distance fade: On")) Game.click(toggle);
        assertEquals(List.of(false, false, false, false), List.of(GlowState.isXrayEnabled(),
                GlowState.isBeamsEnabled(), GlowState.isFillEnabled(), GlowState.isDistanceFadeEnabled()));

        Game.click("▶");
        // Formats the second block's colour as # plus six hex digits, without alpha, to match its
        // hex field.
        String hex = String.format("#%06X", GlowState.getSpec(tracked.get(1)).getSolidColor() & 0xFFFFFF);
        assertTrue(Game.run("widgets").contains("EditBox \"" + hex + "\""));
        Game.click("◀");
        // Back on the rainbow block, the hex field reads #RAINBOW and cannot be edited.
        assertTrue(Game.run("widgets").contains("EditBox \"#RAINBOW\" 276,82 140x20 read-only"));
        // Copy to applies the current rainbow spec to gold ore, picked in the add-block screen.
        Game.click("Copy to...");
        Game.run("click 300 66", "type gold_ore", "click 139 101", "escape");
        assertTrue(GlowState.getSpec(block("gold_ore")).isRainbow());
        Game.click("+ Block");
        assertInstanceOf(GlowAddBlockScreen.class, screen());
        Game.click("Back");
        Game.click("Groups");
        assertInstanceOf(GlowGroupScreen.class, screen());
        Game.click("Back");
        // The screenshot forces a render of the preview, where the block is drawn as its flat
        // item.
        shot(); // renders the preview, the block falling back to its flat item

        Game.click("Done");
        assertNull(screen());
    }

    /** J16 rule: a colour change of a grouped block sets the group's colour, which reaches all tracked members. */
    @Test
    void colourOfGroupedBlockSetsTheGroupColour() {
        GlowGroup group = GlowGroups.create("Metals");
        group.add(block("copper_ore"));
        group.add(block("lapis_ore"));
        // x 367 hits a later swatch in the row that starts at 314; the colour goes to the Metals
        // group and from it to both members, copper and lapis.
        Game.run("open de.Normerio.glowblock.GlowSettingsScreen", "click 367 223");
        assertEquals(0xFFFFCC00, group.getSpec().getSolidColor());
        assertEquals(0xFFFFCC00, GlowState.getSpec(block("copper_ore")).getSolidColor());
        assertEquals(0xFFFFCC00, GlowState.getSpec(block("lapis_ore")).getSolidColor());
    }

    /** J17: groups are made, renamed, filled (a block in one group only), coloured (tracked members only), deleted. */
    @Test
    void groupsScreenManagesGroups() {
        Block iron = block("iron_ore"), gold = block("gold_ore");
        Game.run("open de.Normerio.glowblock.GlowSettingsScreen");
        Game.click("Groups");
        newGroup("Ores");
        newGroup("Gems");
        // Row 1 is Gems; four backspaces erase that name before Shiny is typed.
        Game.click("Rename", 1);
        Game.click("Name");
        backspace(4);
        Game.run("type Shiny");
        Game.click("OK");
        GlowGroup ores = GlowGroups.all().get(0), shiny = GlowGroups.all().get(1);
        assertEquals("Shiny", shiny.getName());

        // Adding iron to Ores also tracks it; adding it to Shiny then moves it out of Ores, since
        // a block belongs to one group only.
        Game.click("Blocks", 0);
        Game.run("click 300 66", "type iron_ore", "click 139 101", "escape");
        assertTrue(ores.contains(iron) && GlowState.isTracked(iron));
        Game.click("Blocks", 1);
        Game.run("click 300 66", "type iron_ore", "click 139 101", "escape");
        assertTrue(shiny.contains(iron));
        assertFalse(ores.contains(iron));

        Game.click("Blocks", 1);
        Game.run("click 300 66", "type gold_ore", "click 139 101", "escape");
        // Gold is untracked before the group is coloured, so the group colour reaches iron while
        // gold stays untracked.
        GlowState.removeTarget(gold);
        Game.click("Colour", 1);
        // This click in the colour dialog sets FFFF3333, the same value the preset edit test gets
        // from it.
        Game.run("click 224 233");
        Game.click("Done");
        assertEquals(0xFFFF3333, GlowState.getSpec(iron).getSolidColor());
        assertFalse(GlowState.isTracked(gold));
        // Deleting row 0 removes Ores and leaves only Shiny.
        Game.click("×", 0);
        assertEquals(List.of(shiny), GlowGroups.all());
    }
}
