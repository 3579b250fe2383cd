package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Filter for common blocks.
 *
 * <p>{@link #isCommon} separates the very frequent blocks from those you might
 * actually want to track. A fixed default list (exact blocks plus vanilla tags)
 * that can be edited per block via extra (common) / exceptions (removed from common).
 */
public final class GlowBlockFilter {

    /**
     * Blocks that are common by default, matched exactly.
     */
    private static final Set<Block> DEFAULT_BLOCKS = Set.of(
            // Overworld terrain
            Blocks.GRAVEL, Blocks.CLAY, Blocks.COBBLESTONE, Blocks.COBBLED_DEEPSLATE,
            Blocks.END_STONE, Blocks.BEDROCK,
            // Fluids
            Blocks.WATER, Blocks.LAVA,
            // Other natural blocks
            Blocks.SANDSTONE, Blocks.RED_SANDSTONE,
            Blocks.SNOW, Blocks.SNOW_BLOCK,
            Blocks.ICE, Blocks.PACKED_ICE, Blocks.BLUE_ICE,
            Blocks.MOSS_BLOCK, Blocks.MUD,
            // Air
            Blocks.AIR, Blocks.CAVE_AIR, Blocks.VOID_AIR
    );

    /** Blocks added to "common" vs. the default (keys like "minecraft:gravel"). */
    private static final Set<String> extra = new LinkedHashSet<>();
    /** Blocks removed from "common" vs. the default. */
    private static final Set<String> exceptions = new LinkedHashSet<>();

    /**
     * Static-only holder.
     */
    private GlowBlockFilter() {}

    public static boolean isCommon(BlockState state) {
        // A null state counts as common.
        if (state == null) return true;
        return check(state.getBlock(), state);
    }

    public static boolean isCommon(Block block) {
        if (block == null) return true;
        return check(block, block.defaultBlockState());
    }

    private static boolean check(Block block, BlockState state) {
        String id = idOf(block);
        // A block without a registry id is never common, even if it is on the default list.
        if (id == null) return false;
        // extra is checked before exceptions, so an id present in both (possible through import)
        // counts as common.
        if (extra.contains(id)) return true;
        if (exceptions.contains(id)) return false;
        return isDefaultCommon(state);
    }

    private static boolean isDefaultCommon(BlockState state) {
        // Exact 1:1 list.
        if (DEFAULT_BLOCKS.contains(state.getBlock())) return true;
        // Terrain blocks: matched via vanilla block tags.
        return state.is(BlockTags.BASE_STONE_OVERWORLD)
                || state.is(BlockTags.BASE_STONE_NETHER)
                || state.is(BlockTags.DIRT)
                || state.is(BlockTags.SAND)
                || state.is(BlockTags.TERRACOTTA)
                || state.is(BlockTags.LEAVES);
    }

    // ── Live control (toggle / list / reset / import) ──

    /** Adds (filtered=true) or removes (filtered=false) a block from the filter. */
    public static void setFiltered(Block block, boolean filtered) {
        String id = idOf(block);
        if (id == null) return;
        // Keeps at most one override per id. Both sets are cleared, and an entry is made only if
        // the wish differs from the default. Filtering GRAVEL leaves no entry, because it is
        // common by default.
        boolean byDefault = isDefaultCommon(block.defaultBlockState());
        extra.remove(id);
        exceptions.remove(id);
        if (filtered && !byDefault) {
            extra.add(id);          // not common by default → explicitly filter out
        } else if (!filtered && byDefault) {
            exceptions.add(id);     // common by default → explicitly allow
        }
    }

    public static void toggle(Block block) {
        // Flips the current effective state, overrides included.
        setFiltered(block, !isCommon(block));
    }

    /** Currently filtered blocks (whose item icon exists), alphabetical. */
    public static List<Block> listFiltered() {
        List<Block> result = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            // Only common blocks. Entries without an item, such as the air variants, are then
            // dropped by the empty-stack check.
            if (!isCommon(block)) continue;
            if (new ItemStack(block).isEmpty()) continue;
            result.add(block);
        }
        // Case-insensitive by display name, which falls back to the id path when the lookup fails.
        result.sort((a, b) -> displayName(a).compareToIgnoreCase(displayName(b)));
        return result;
    }

    public static String displayName(Block block) {
        try {
            return block.getName().getString();
        } catch (Exception e) {
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            return id != null ? id.getPath() : "?";
        }
    }

    /** Reverts to the default list — removes all overrides. */
    public static void resetToDefaults() {
        extra.clear();
        exceptions.clear();
    }

    public static boolean hasOverrides() {
        return !extra.isEmpty() || !exceptions.isEmpty();
    }

    /**
     * Read-only views. They still reflect later changes to the sets.
     */
    public static Set<String> getExtra() { return Collections.unmodifiableSet(extra); }
    public static Set<String> getExceptions() { return Collections.unmodifiableSet(exceptions); }

    /** For config import. */
    public static void putExtra(String blockId) {
        // Null or blank ids are skipped. Other ids are stored as given, without a registry check.
        if (blockId != null && !blockId.isBlank()) extra.add(blockId);
    }

    public static void putException(String blockId) {
        if (blockId != null && !blockId.isBlank()) exceptions.add(blockId);
    }

    private static String idOf(Block block) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        return id != null ? id.toString() : null;
    }
}
