/*
 * Drives the preset list and preset edit screens through saving, creating, loading, editing,
 * renaming, sharing, importing and deleting presets. Each step is checked against the JSON files
 * under glowblock/presets in the config directory. List buttons are clicked by row, using a preset
 * name's index in GlowPreset.listAll. Status messages are measured by the length of coloured text
 * on a screenshot. Setup clears tracking, then opens the config screen with key G and its Presets
 * screen.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.ConfigScreenTest.backspace;
import static de.Normerio.glowblock.Game.block;
import static de.Normerio.glowblock.ConfigScreenTest.screen;
import static de.Normerio.glowblock.ConfigScreenTest.shot;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.client.Minecraft;

class PresetScreensTest {
    /**
     * Config path of a preset file, named after the preset plus .json.
     */
    private static Path preset(String name) {
        return Game.config("glowblock/presets/" + name + ".json");
    }

    /**
     * Row of a preset on the list screen, taken as its index in listAll; -1 if the name is absent.
     */
    private static int row(String name) {
        return GlowPreset.listAll().indexOf(name);
    }

    /** Length of the preset list's status text in that colour, read off the screen. */
    private static int statusLength(int colour) throws IOException {
        // Scans row y 55 from the left for the first pixel of that colour and converts the gap up
        // to x 564 into characters at 6 pixels each: Gamma 2 imported has 16 characters, so its
        // text starts at x 468. With no such pixel, x stops at 640 and the result is (564 - 640) /
        // 6 = -12.
        BufferedImage img = shot();
        int x = 0;
        while (x < 640 && img.getRGB(x, 55) != colour) x++;
        return (564 - x) / 6;
    }

    /**
     * Clicks Name, erases that many characters of the shown name, types the new one and confirms;
     * erase is the old name's length, 5 for Alpha and 3 for One.
     */
    private static void name(int erase, String text) {
        Game.click("Name");
        backspace(erase);
        Game.run("type " + text);
        Game.click("OK");
    }

    @BeforeEach
    void presetList() {
        Game.run();
        Minecraft.getInstance().setScreenAndShow(null);
        GlowState.reset();
        Game.run("key G", "tick");
        Game.click("Presets");
    }

    /** J14: save current, new preset, load, edit, rename, copy the share string, paste it back and delete. */
    @Test
    void presetListSavesLoadsRenamesCopiesPastesAndDeletes() throws IOException {
        GlowState.addTarget(block("diamond_ore"), 0xFF55FFFF);
        Game.click("Save current");
        name(0, "Alpha");
        GlowState.reset();
        GlowState.addTarget(block("gold_ore"), 0xFFFFD700);
        Game.click("New preset");
        // New preset also stores the current tracking, so Beta holds gold ore.
        name(0, "Beta");
        assertTrue(Files.readString(preset("Beta")).contains("minecraft:gold_ore"));

        // Load replaces the tracked set with Alpha's and returns to the config screen.
        Game.click("Load", row("Alpha"));
        assertInstanceOf(GlowConfigScreen.class, screen());
        assertEquals(Set.of(block("diamond_ore")), GlowState.getTrackedBlocks());
        Game.click("Presets");
        Game.click("Edit", row("Alpha"));
        assertInstanceOf(GlowPresetEditScreen.class, screen());
        Game.run("escape");

        // Rename moves the file, so Alpha's file is gone once it becomes Gamma.
        Game.click("Rename", row("Alpha"));
        name(5, "Gamma");
        assertFalse(Files.exists(preset("Alpha")));
        Game.click("Copy", row("Gamma"));
        String clip = Minecraft.getInstance().keyboardHandler.getClipboard();
        // The share string is GLOW1: followed by the Base64 of the preset JSON, which carries the
        // name.
        assertTrue(clip.startsWith("GLOW1:"), clip);
        String json = new String(Base64.getDecoder().decode(clip.substring(6)), StandardCharsets.UTF_8);
        assertTrue(json.contains("\"name\":\"Gamma\"") && json.contains("minecraft:diamond_ore"), json);

        // Pasting a name that already exists imports it under Gamma 2 and shows a green status of
        // 16 characters.
        Game.click("Paste");
        assertTrue(Files.readString(preset("Gamma 2")).contains("minecraft:diamond_ore"));
        assertEquals("Gamma 2 imported".length(), statusLength(0xFF88CC88));
        Game.click("×", row("Gamma 2"));
        assertFalse(Files.exists(preset("Gamma 2")));
    }

    /** J14 rules: a rename onto an existing name fails and keeps both; pasting no share string says so. */
    @Test
    void renameClashKeepsBothAndInvalidPasteImportsNothing() throws IOException {
        Files.createDirectories(preset("One").getParent());
        // These presets use the plain form, each block id mapped to a hex colour string.
        Files.writeString(preset("One"), "{\"minecraft:iron_ore\":\"FFDDDDDD\"}");
        Files.writeString(preset("Two"), "{\"minecraft:coal_ore\":\"FF333333\"}");
        // Closing and reopening the config screen makes the list show the two files just written.
        Game.run("escape", "key G", "tick");
        Game.click("Presets");
        Game.click("Rename", row("One"));
        // Renaming One onto Two is refused, and neither file changes.
        name(3, "Two");
        assertTrue(Files.readString(preset("One")).contains("iron_ore"));
        assertTrue(Files.readString(preset("Two")).contains("coal_ore"));

        int presets = GlowPreset.listAll().size();
        // The clipboard holds hello, which is no share string, so nothing is imported and a red
        // status of 29 characters shows.
        Game.run("clipboard hello");
        Game.click("Paste");
        assertEquals(presets, GlowPreset.listAll().size());
        assertEquals("The clipboard holds no preset".length(), statusLength(0xFFCC6666));
    }

    /** J15: the edit screen draws swatch and rainbow tag; recolour, remove and add are each written to the file. */
    @Test
    void presetEditChangesAreWrittenToTheFile() throws IOException {
        Path file = preset("Edit");
        Files.createDirectories(file.getParent());
        // Gold uses the object form with mode rainbow, so row 1 gets a Rainbow tag while row 0
        // gets a swatch of FF55FFFF.
        Files.writeString(file, "{\"minecraft:diamond_ore\":\"FF55FFFF\","
                + "\"minecraft:gold_ore\":{\"mode\":\"rainbow\"}}");
        Game.run("escape", "key G", "tick");
        Game.click("Presets");
        Game.click("Edit", row("Edit"));
        BufferedImage img = shot(); // swatch of row 0, "Rainbow" tag of row 1 but none on row 0
        // The row 0 swatch pixel is at (160, 93); the grey tag pixel is at (357, 125) on row 1 and
        // absent at (357, 93) on row 0, the rows being 32 pixels apart.
        assertEquals(0xFF55FFFF, img.getRGB(160, 93));
        assertEquals(0xFF888888, img.getRGB(357, 125));
        assertNotEquals(0xFF888888, img.getRGB(357, 93));

        // The click in row 0's colour dialog sets FFFF3333, which is already in the file before
        // Done.
        Game.click("Colour", 0);
        Game.run("click 224 233");
        assertTrue(Files.readString(file).contains("FFFF3333"));
        Game.click("Done");
        // Removing row 1 drops gold ore from the file; adding emerald ore writes it, leaving two
        // rows, each with a Colour button.
        Game.click("×", 1);
        assertFalse(Files.readString(file).contains("gold_ore"));
        Game.click("+ Block");
        Game.run("click 300 66", "type emerald_ore", "click 139 101", "escape");
        assertTrue(Files.readString(file).contains("emerald_ore"));
        assertEquals(2, screen().children().stream().filter(w -> w.getMessage().getString().equals("Colour"))
                .count());
        Game.click("Save and back");
        assertInstanceOf(GlowPresetListScreen.class, screen());
    }
}
