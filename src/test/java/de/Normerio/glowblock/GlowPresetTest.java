/*
 * Covers GlowPreset files in config/glowblock/presets, share strings, and applying a preset to
 * GlowState. clean deletes every preset file first, because the directory lasts for the whole JVM.
 * sample builds a preset with two blocks, and assertSample checks their insertion order and
 * colours, so both sides of every round trip are compared the same way.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Block;

class GlowPresetTest {
    /**
     * Resolving this in the static initializer calls Game.dir, which fixes the temporary game
     * directory before the first Game.run.
     */
    private static final Path DIR = Game.config("glowblock/presets");

    private static GlowPreset sample(String name) {
        GlowPreset p = new GlowPreset(name);
        p.putBlock("minecraft:diamond_ore", GlowColorSpec.rainbow());
        p.putBlock("minecraft:iron_ore", GlowColorSpec.solid(0xFF010203));
        return p;
    }

    private static void assertSample(GlowPreset p) {
        // Copying the key set into a list makes the check depend on insertion order.
        assertEquals(List.of("minecraft:diamond_ore", "minecraft:iron_ore"), List.copyOf(p.getBlocks().keySet()));
        assertTrue(p.getSpec("minecraft:diamond_ore").isRainbow());
        assertEquals(0xFF010203, p.getSpec("minecraft:iron_ore").getSolidColor());
    }

    private static GlowPreset share(String json) {
        // Wraps raw JSON as "GLOW1:" plus Base64, so parsing can be tested with hand-made content.
        return GlowPreset.fromShareString("GLOW1:" + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
    }

    @BeforeEach
    void clean() throws IOException {
        Game.run();
        if (Files.exists(DIR)) try (Stream<Path> files = Files.list(DIR)) {
            for (Path f : files.toList()) Files.delete(f);
        }
    }

    /** J14 rule: save/load round trip, rename moves the file, listAll sorts, unique names. */
    @Test
    void filesRenameListAndUniqueNames() {
        GlowPreset cave = sample("Cave");
        cave.save();
        assertSample(GlowPreset.load("Cave"));
        new GlowPreset("Mine").save();

        // Renaming a saved preset moves its file.
        assertTrue(cave.rename("Ore Set"));
        assertFalse(Files.exists(DIR.resolve("Cave.json")));
        assertSample(GlowPreset.load("Ore Set"));

        GlowPreset draft = new GlowPreset("Draft");
        // An unsaved preset only changes its name, and no file is created for it.
        assertTrue(draft.rename("Sketch"));
        assertEquals("Sketch", draft.getName());
        assertFalse(Files.exists(DIR.resolve("Sketch.json")));

        new GlowPreset("Deep").save();
        // The list is sorted by name, and the never-saved "Sketch" does not appear.
        assertEquals(List.of("Deep", "Mine", "Ore Set"), GlowPreset.listAll());

        GlowPreset again = new GlowPreset("Mine");
        // "Mine" is already saved, so the copy gets the suffix " 2".
        again.makeNameUnique();
        assertEquals("Mine 2", again.getName());
    }

    /** J14 rule: share strings round trip; bad text gives null; an empty name becomes "Preset". */
    @Test
    void shareStrings() {
        // Whitespace around the string is trimmed before decoding.
        GlowPreset back = GlowPreset.fromShareString("  " + sample("Shared").toShareString() + "\n");
        assertEquals("Shared", back.getName());
        assertSample(back);

        assertNull(GlowPreset.fromShareString(null));
        assertNull(GlowPreset.fromShareString("GLOW1:not*base64"));
        // JSON without a blocks object gives null.
        assertNull(share("{\"name\":\"x\"}"));
        assertEquals("Preset", share("{\"name\":\"  \",\"blocks\":{}}").getName());
        assertEquals("Preset", share("{\"blocks\":{}}").getName());
    }

    /** J14 rule: applying a preset replaces the tracked blocks; unknown ids are skipped but kept. */
    @Test
    void applyReplacesTracked() {
        Block coal = block("coal_ore");
        Block diamond = block("diamond_ore");
        GlowState.reset();
        GlowState.addTarget(coal, 0xFF444444);
        GlowPreset p = sample("Apply");
        p.putBlock("minecraft:no_such_ore", GlowColorSpec.solid(0xFF000000));
        // coal_ore is dropped. The unknown id is not tracked but stays in the preset.
        p.applyToState();
        assertEquals(Set.of(diamond, block("iron_ore")),
                GlowState.getTrackedBlocks());
        assertTrue(GlowState.getSpec(diamond).isRainbow());
        assertTrue(p.hasBlock("minecraft:no_such_ore"));
    }
}
