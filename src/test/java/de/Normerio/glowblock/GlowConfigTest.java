/*
 * Loads glowblock.json in its object form and its legacy array form, and round-trips saveNow and
 * load. It checks tracked blocks, colours, display switches, stroke width, filter overrides and
 * groups. load writes the text into the config directory of the game dir and calls
 * GlowConfig.load, so each case goes through the real file. clean first resets GlowState, groups
 * and filter, because they are static and shared by every test in the class.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;

class GlowConfigTest {
    private static void load(String json) throws IOException {
        Files.createDirectories(Game.config(""));
        Files.writeString(Game.config("glowblock.json"), json);
        GlowConfig.load();
    }

    private static Set<String> tracked() {
        // Compares paths only, so the namespace of the tracked ids is not checked.
        return GlowState.getTrackedBlocks().stream().map(b -> BuiltInRegistries.BLOCK.getKey(b).getPath())
                .collect(Collectors.toSet());
    }

    @BeforeEach
    void clean() {
        Game.run();
        GlowState.reset();
        GlowGroups.fromJson(null);
        GlowBlockFilter.resetToDefaults();
    }

    /** J2 rule: the object format restores tracking, colours, display, filter and groups. */
    @Test
    void objectFormat() throws IOException {
        load("""
                {"tracked": ["minecraft:diamond_ore", "minecraft:gold_ore", "minecraft:no_such_block"],
                 "colors": {"minecraft:diamond_ore": {"mode": "RAINBOW"}, "minecraft:gold_ore": "FF112233"},
                 "display": {"xray": false, "beams": false, "fillAlpha": 0, "distanceFade": false,
                             "stats": false, "strokeWidth": 20},
                 "filter": {"extra": ["minecraft:oak_planks"], "exceptions": ["minecraft:gravel"]},
                 "groups": [{"name": "Ores", "color": {"mode": "solid", "color": "FF00FF00"},
                             "blocks": ["minecraft:gold_ore", "minecraft:iron_ore"]}]}""");
        // The unknown id is dropped and not tracked.
        assertEquals(Set.of("diamond_ore", "gold_ore"), tracked());
        assertTrue(GlowState.getSpec(block("diamond_ore")).isRainbow());
        // gold_ore's own FF112233 is overridden by its group's colour. iron_ore is in the group
        // but not listed as tracked, so it stays untracked.
        assertEquals(0xFF00FF00, GlowState.getSpec(block("gold_ore")).getSolidColor(), "group colour wins");
        assertFalse(GlowState.isTracked(block("iron_ore")));
        assertFalse(GlowState.isXrayEnabled() || GlowState.isBeamsEnabled() || GlowState.isFillEnabled()
                || GlowState.isDistanceFadeEnabled() || GlowState.isStatsEnabled());
        // A strokeWidth of 20 reads back as 8.
        assertEquals(8f, GlowState.getStrokeWidth());
        assertTrue(GlowBlockFilter.isCommon(block("oak_planks")));
        assertFalse(GlowBlockFilter.isCommon(block("gravel")));

        // A fillAlpha of 128 turns fill on. The non-number strokeWidth leaves 8, and the file has
        // no tracked list.
        load("{\"display\": {\"fillAlpha\": 128, \"strokeWidth\": \"wide\", \"stats\": true}}");
        assertTrue(GlowState.isFillEnabled());
        assertEquals(8f, GlowState.getStrokeWidth());
        // Without a filter object, load keeps the overrides already in place instead of resetting
        // them.
        assertTrue(GlowBlockFilter.isCommon(block("oak_planks")), "no filter object keeps the overrides");
    }

    /** J2 rule: the legacy array holds ids and {id, color}; bad colours give the block default. */
    @Test
    void legacyArrayAndBareValues() throws IOException {
        load("""
                ["minecraft:iron_ore", "minecraft:unknown_ore",
                 {"id": "minecraft:coal_ore", "color": "#FF0000"},
                 {"id": "minecraft:lapis_ore"}]""");
        assertEquals(Set.of("iron_ore", "coal_ore", "lapis_ore"), tracked());
        // "#FF0000" is rejected, so coal_ore gets its block default 0xFF444444; lapis_ore, with no
        // colour at all, gets 0xFF3355FF.
        assertEquals(0xFF444444, GlowState.getSpec(block("coal_ore")).getSolidColor());
        assertEquals(0xFF3355FF, GlowState.getSpec(block("lapis_ore")).getSolidColor());

        GlowState.reset();
        // A bare string and a bare number are neither format, and after the reset above neither
        // one may leave anything tracked.
        load("\"minecraft:iron_ore\"");
        load("42");
        assertTrue(tracked().isEmpty());
    }

    /** J2 rule: what saveNow writes, load reads back the same. */
    @Test
    void saveLoadRoundTrip() throws IOException {
        // Each setting differs from its default, so the round trip shows that it was saved.
        GlowState.addTarget(block("copper_ore"), 0xFF0A0B0C);
        GlowState.setBeamsEnabled(false);
        GlowState.setStrokeWidth(3.5f);
        GlowBlockFilter.setFiltered(block("copper_block"), true);
        GlowBlockFilter.setFiltered(block("dirt"), false);
        GlowGroups.create("Red").addId("minecraft:gold_block");
        GlowConfig.saveNow();

        GlowState.reset();
        GlowGroups.fromJson(null);
        GlowBlockFilter.resetToDefaults();
        // Values opposite to the saved ones are set before load, so the assertions pass only if
        // load restores the saved values.
        GlowState.setBeamsEnabled(true);
        GlowState.setStrokeWidth(1f);
        GlowConfig.load();
        assertEquals(Set.of("copper_ore"), tracked());
        assertEquals(0xFF0A0B0C, GlowState.getSpec(block("copper_ore")).getSolidColor());
        assertFalse(GlowState.isBeamsEnabled());
        assertEquals(3.5f, GlowState.getStrokeWidth());
        assertEquals(Set.of("minecraft:copper_block"), GlowBlockFilter.getExtra());
        assertEquals(Set.of("minecraft:dirt"), GlowBlockFilter.getExceptions());
        assertEquals(Set.of("minecraft:gold_block"), GlowGroups.all().get(0).getBlockIds());
    }
}
