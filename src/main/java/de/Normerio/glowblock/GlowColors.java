/*
 * Maps vanilla ore and mineral block types to glow colors, looking them up by registry path.
 * `forBlock` gets the block's registry key and looks up only its path, ignoring the namespace, so
 * any block whose path matches an entry gets that color. Blocks without a key or without an entry
 * get `DEFAULT`. The table is filled once in the static initializer and is only read after that.
 */
package de.Normerio.glowblock;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class GlowColors {
    /**
     * Used by `GlowColorSpec` as its fallback color as well.
     */
    public static final int DEFAULT = 0xFFD500FF;

    private static final Map<String, Integer> BY_PATH = new HashMap<>();

    static {
        BY_PATH.put("gold_ore", 0xFFFFD700);
        BY_PATH.put("deepslate_gold_ore", 0xFFFFD700);
        BY_PATH.put("nether_gold_ore", 0xFFFFD700);
        BY_PATH.put("raw_gold_block", 0xFFFFD700);
        BY_PATH.put("gold_block", 0xFFFFD700);

        BY_PATH.put("diamond_ore", 0xFF55FFFF);
        BY_PATH.put("deepslate_diamond_ore", 0xFF55FFFF);
        BY_PATH.put("diamond_block", 0xFF55FFFF);

        BY_PATH.put("emerald_ore", 0xFF55FF55);
        BY_PATH.put("deepslate_emerald_ore", 0xFF55FF55);
        BY_PATH.put("emerald_block", 0xFF55FF55);

        BY_PATH.put("iron_ore", 0xFFDDDDDD);
        BY_PATH.put("deepslate_iron_ore", 0xFFDDDDDD);
        BY_PATH.put("raw_iron_block", 0xFFDDDDDD);
        BY_PATH.put("iron_block", 0xFFDDDDDD);

        BY_PATH.put("copper_ore", 0xFFCC7733);
        BY_PATH.put("deepslate_copper_ore", 0xFFCC7733);
        BY_PATH.put("raw_copper_block", 0xFFCC7733);
        BY_PATH.put("copper_block", 0xFFCC7733);

        BY_PATH.put("redstone_ore", 0xFFFF3333);
        BY_PATH.put("deepslate_redstone_ore", 0xFFFF3333);
        BY_PATH.put("redstone_block", 0xFFFF3333);

        BY_PATH.put("lapis_ore", 0xFF3355FF);
        BY_PATH.put("deepslate_lapis_ore", 0xFF3355FF);
        BY_PATH.put("lapis_block", 0xFF3355FF);

        BY_PATH.put("coal_ore", 0xFF444444);
        BY_PATH.put("deepslate_coal_ore", 0xFF444444);
        BY_PATH.put("coal_block", 0xFF444444);

        BY_PATH.put("ancient_debris", 0xFFAA3311);
        // Ancient debris shares the netherite block's color, like the raw and ore variants grouped
        // above.
        BY_PATH.put("netherite_block", 0xFFAA3311);
    }

    private GlowColors() {
    }

    public static int forBlock(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // A block with no registry key falls back to the default.
        if (id == null) return DEFAULT;
        Integer c = BY_PATH.get(id.getPath());
        return c == null ? DEFAULT : c;
    }
}
