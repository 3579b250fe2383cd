/*
 * Checks how GlowBlockFilter decides that a block is common. Defaults come from a built-in list
 * and tags, and two override sets change them: extra holds blocks filtered though not common by
 * default, and exceptions holds blocks not filtered though common by default. Every test starts
 * from resetToDefaults, so overrides cannot leak between tests.
 */
package de.Normerio.glowblock;

import static de.Normerio.glowblock.Game.block;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.world.level.block.Block;

class GlowBlockFilterTest {
    @BeforeEach
    void start() {
        Game.run();
        GlowBlockFilter.resetToDefaults();
    }

    /** Rule: defaults by exact list and by tags; overrides only where they differ from the default. */
    @Test
    void defaultsAndOverrides() {
        for (String p : List.of("gravel", "water", "stone", "deepslate", "dirt", "sand", "netherrack", "terracotta", "oak_leaves"))
            assertTrue(GlowBlockFilter.isCommon(block(p)), p);
        Block diamond = block("diamond_ore"), gravel = block("gravel");
        assertFalse(GlowBlockFilter.isCommon(diamond));

        // Filtering a block that is not common by default records it in extra.
        GlowBlockFilter.setFiltered(diamond, true);
        assertEquals(Set.of("minecraft:diamond_ore"), GlowBlockFilter.getExtra());
        assertTrue(GlowBlockFilter.isCommon(diamond));
        GlowBlockFilter.setFiltered(diamond, false);
        // Filtering gravel matches its default, so this call leaves no override behind.
        GlowBlockFilter.setFiltered(gravel, true);
        assertFalse(GlowBlockFilter.hasOverrides());
        // Unfiltering a block that is common by default records it in exceptions, while extra
        // stays empty.
        GlowBlockFilter.setFiltered(gravel, false);
        assertEquals(Set.of("minecraft:gravel"), GlowBlockFilter.getExceptions());
        assertTrue(GlowBlockFilter.getExtra().isEmpty());
        assertFalse(GlowBlockFilter.isCommon(gravel));

        // Toggling gravel back to filtered matches the default again, so its exception is removed.
        GlowBlockFilter.toggle(gravel);
        assertTrue(GlowBlockFilter.isCommon(gravel));
        assertFalse(GlowBlockFilter.hasOverrides());
        GlowBlockFilter.toggle(diamond);
        assertTrue(GlowBlockFilter.isCommon(diamond));

        // diamond_ore is now both in extra and in exceptions, and extra decides.
        GlowBlockFilter.putException("minecraft:diamond_ore");
        assertTrue(GlowBlockFilter.isCommon(diamond), "extra wins over exceptions");
        GlowBlockFilter.resetToDefaults();
        assertFalse(GlowBlockFilter.hasOverrides());
        assertFalse(GlowBlockFilter.isCommon(diamond));
    }

    /** Rule: listFiltered holds the common blocks with an item, sorted by display name. */
    @Test
    void listFilteredSortedWithoutItemlessBlocks() {
        GlowBlockFilter.setFiltered(block("diamond_ore"), true);
        // stone's exception should keep it out of the list, and diamond_ore's extra entry should
        // put it in.
        GlowBlockFilter.setFiltered(block("stone"), false);
        List<String> names = GlowBlockFilter.listFiltered().stream().map(GlowBlockFilter::displayName).toList();
        assertTrue(names.containsAll(List.of("Diamond Ore", "Gravel", "Dirt", "Oak Leaves")), names.toString());
        // Air, cave air, water and lava are absent from the list, which holds only common blocks
        // that have an item; iron ore is absent because it is not common.
        for (String absent : List.of("Stone", "Air", "Cave Air", "Water", "Lava", "Iron Ore"))
            assertFalse(names.contains(absent), absent);
        // The list must equal its own case-insensitive sort.
        assertEquals(names.stream().sorted(String.CASE_INSENSITIVE_ORDER).toList(), names);
    }
}
