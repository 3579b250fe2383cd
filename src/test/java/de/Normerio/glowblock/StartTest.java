package de.Normerio.glowblock;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

class StartTest {
    /** J1: the main entrypoint registers the glowing block (light 15), its item and its tab entry. */
    @Test
    void commonStartRegistersBlockItemAndTabEntry() {
        String out = Game.run("creative");
        Identifier id = Identifier.tryParse("glowblock:glowing_block");
        assertEquals(15, BuiltInRegistries.BLOCK.getValue(id).defaultBlockState().getLightEmission());
        assertTrue(BuiltInRegistries.ITEM.containsKey(id));
        assertTrue(out.contains("[creative] glowblock:glowing_block"), out);
    }
}
