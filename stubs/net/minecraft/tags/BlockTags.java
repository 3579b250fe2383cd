// Stand-in for Minecraft's BlockTags: the terrain tags the mod asks about.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> BASE_STONE_OVERWORLD = create("base_stone_overworld");
    public static final TagKey<Block> BASE_STONE_NETHER = create("base_stone_nether");
    public static final TagKey<Block> DIRT = create("dirt");
    public static final TagKey<Block> SAND = create("sand");
    public static final TagKey<Block> TERRACOTTA = create("terracotta");
    public static final TagKey<Block> LEAVES = create("leaves");

    private BlockTags() {
    }

    private static TagKey<Block> create(String path) {
        // These tags carry no registry, unlike Minecraft's TagKey, which also names the block
        // registry.
        return new TagKey<>(Identifier.fromNamespaceAndPath("minecraft", path));
    }
}
