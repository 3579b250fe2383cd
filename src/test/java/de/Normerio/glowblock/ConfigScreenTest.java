/*
 * Drives the config screen, the colour screen and the G key mapping through Game's scripted
 * client. Each test starts with no open screen and an empty GlowState and adds its targets
 * directly. It then clicks widgets by label or by fixed pixel coordinates and checks GlowState,
 * the saved glowblock.json and screenshot pixels. shot writes a screenshot into the game directory
 * and reads it back, so colour checks see the rendered screen.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.level.block.Block;

class ConfigScreenTest {
    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    /** The open screen as painted by a screenshot. */
    static BufferedImage shot() throws IOException {
        Path file = Game.dir().resolve("shot.png");
        Game.run("screenshot " + file);
        return ImageIO.read(file.toFile());
    }

    static void backspace(int times) {
        // Each backspace is its own run call, one key press per call.
        for (int i = 0; i < times; i++) Game.run("backspace");
    }

    @BeforeEach
    void gameWithoutScreenOrTargets() {
        // With no lines, run only starts the client on first use, so every test has a running game
        // before it touches state.
        Game.run();
        Minecraft.getInstance().setScreenAndShow(null);
        GlowState.reset();
    }

    /** J11: the config screen lists blocks with swatches, recolours (saved at once), removes, clears, navigates. */
    @Test
    void configScreenListsRecoloursRemovesAndNavigates() throws IOException {
        Block diamond = block("diamond_ore"), gold = block("gold_ore");
        GlowState.addTarget(diamond, 0xFF55FFFF);
        GlowState.addTarget(gold, GlowColorSpec.rainbow());
        List<Block> rows = new ArrayList<>(GlowState.getTrackedBlocks());
        // Row order follows the iteration order of getTrackedBlocks, so each block's row index is
        // taken from that order instead of assumed.
        int d = rows.indexOf(diamond), g = rows.indexOf(gold);
        Game.run("key G", "tick");
        assertInstanceOf(GlowConfigScreen.class, screen());
        // Rows are 36 pixels apart from y 86. For example, with d = 1 the pixel read is (160,
        // 122).
        assertEquals(0xFF55FFFF, shot().getRGB(160, 86 + d * 36)); // inside the row's swatch

        // The rainbow block's colour screen shows its editor read-only, which the widgets dump
        // reports.
        Game.click("Farbe", g);
        assertTrue(Game.run("widgets").contains("read-only"));
        Game.run("escape");
        Game.click("Farbe", d);
        // Clicks the first swatch. The new colour must reach GlowState and be written to the
        // config at once as eight hex digits without '#'.
        Game.run("click 224 233");
        assertEquals(0xFFFF3333, GlowState.getSpec(diamond).getSolidColor());
        String saved = JsonParser.parseString(Files.readString(Game.config("glowblock.json"))).getAsJsonObject()
                .getAsJsonObject("colors").getAsJsonObject("minecraft:diamond_ore").get("color").getAsString();
        assertEquals("FFFF3333", saved);
        Game.click("Done");

        // Each row has its own "×" button, and index d picks the diamond row.
        Game.click("×", d);
        assertFalse(GlowState.isTracked(diamond));
        assertTrue(GlowState.getSpec(gold).isRainbow());
        Game.click("Presets");
        assertInstanceOf(GlowPresetListScreen.class, screen());
        Game.click("Back");
        Game.click("+ Block");
        assertInstanceOf(GlowAddBlockScreen.class, screen());
        Game.click("Back");
        Game.click("Alle löschen");
        assertFalse(GlowState.hasAnyTarget());
        Game.click("Fertig");
        assertNull(screen());
    }

    /** J12: hex, slider click and drag, swatches and rainbow each reach the caller; a right click does nothing. */
    @Test
    void colourScreenChangesReachTheCaller() {
        Block emerald = block("emerald_ore");
        GlowState.addTarget(emerald, 0xFF00FF00);
        Game.run("key G", "tick");
        Game.click("Farbe");
        // Colour screen: hex field at 176,99; R, G, B sliders 288 wide from 176,129 / 155 / 181;
        // swatches 24 apart from 214,223, the rainbow one last at 406.
        Game.run("click 250 109");
        backspace(7);
        Game.run("type #123456");
        assertEquals(0xFF123456, GlowState.getSpec(emerald).getSolidColor());
        // The R slider is 288 pixels wide from x 176, so a click at 320 lies 144 pixels in, half
        // way, and sets red to 0x80, giving 0xFF803456.
        Game.run("click 320 139");
        assertEquals(0xFF803456, GlowState.getSpec(emerald).getSolidColor());
        // After the release, the second drag has no press behind it, and the right click on the G
        // slider is ignored. Only the first drag to the right end counts, so red becomes 0xFF and
        // green stays 0x34.
        Game.run("drag 464 139", "release 464 139", "drag 176 139", "click 176 165 1");
        assertEquals(0xFFFF3456, GlowState.getSpec(emerald).getSolidColor());
        // 248 is the second swatch, 24 pixels right of the first.
        Game.run("click 248 233");
        assertEquals(0xFFFF8800, GlowState.getSpec(emerald).getSolidColor());
        // 416 lies in the rainbow swatch, which starts at 406.
        Game.run("click 416 233");
        assertTrue(GlowState.getSpec(emerald).isRainbow());
        assertTrue(Game.run("widgets").contains("EditBox \"#RAINBOW\" 176,99 218x20 read-only"));
    }

    /** J21: GlowKeybinds' own G mapping (KEYSYM 71) opens the config screen, not over another screen. */
    @Test
    void keybindsMappingOpensConfigScreenWhenNoScreenIsOpen() {
        // register adds the mapping so that it can be found by name among
        // KeyMappingHelper.registered().
        GlowKeybinds.register();
        KeyMapping key = KeyMappingHelper.registered().stream()
                .filter(k -> k.getName().equals("key.glowblock.open_gui")).findFirst().orElseThrow();
        Game.run("open de.Normerio.glowblock.GlowOptionsScreen");
        // The options screen is open, so the press must not replace it.
        key.press('G');
        Game.run("tick");
        assertInstanceOf(GlowOptionsScreen.class, screen());
        Game.run("escape");
        key.press('G');
        Game.run("tick");
        assertInstanceOf(GlowConfigScreen.class, screen());
    }
}
