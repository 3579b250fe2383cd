// Stand-in for Minecraft's Blocks: a modest set of vanilla blocks, registered in this order with
// their items (air variants, water and lava have none).
package net.minecraft.world.level.block;

import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

public final class Blocks {
    /**
     * Air has no item here, while Minecraft registers an air item.
     */
    public static final Block AIR = register("air", Properties::noOutline, false);
    public static final Block STONE = register("stone", BlockTags.BASE_STONE_OVERWORLD);
    static {
        register("granite", BlockTags.BASE_STONE_OVERWORLD);
        register("diorite", BlockTags.BASE_STONE_OVERWORLD);
        register("andesite", BlockTags.BASE_STONE_OVERWORLD);
        register("deepslate", BlockTags.BASE_STONE_OVERWORLD);
        register("tuff", BlockTags.BASE_STONE_OVERWORLD);
        register("grass_block", BlockTags.DIRT);
        register("dirt", BlockTags.DIRT);
    }
    public static final Block COBBLESTONE = register("cobblestone");
    public static final Block BEDROCK = register("bedrock");
    public static final Block WATER = register("water", Properties::noOutline, false);
    /**
     * Lava emits no light here, as no block sets lightLevel; Minecraft's lava gives 15.
     */
    public static final Block LAVA = register("lava", Properties::noOutline, false);
    static {
        register("sand", BlockTags.SAND);
        register("red_sand", BlockTags.SAND);
    }
    public static final Block GRAVEL = register("gravel");
    static {
        for (String ore : new String[] {"gold_ore", "deepslate_gold_ore", "iron_ore", "deepslate_iron_ore", "coal_ore",
                "deepslate_coal_ore", "nether_gold_ore", "copper_ore", "deepslate_copper_ore", "lapis_ore",
                "deepslate_lapis_ore", "diamond_ore", "deepslate_diamond_ore", "redstone_ore",
                "deepslate_redstone_ore", "emerald_ore", "deepslate_emerald_ore", "ancient_debris"}) {
            register(ore);
        }
        register("oak_planks");
        register("oak_leaves", Properties::noOcclusion, true, BlockTags.LEAVES);
        register("glass", Properties::noOcclusion, true);
    }
    public static final Block SANDSTONE = register("sandstone");
    static {
        for (String storage : new String[] {"gold_block", "iron_block", "diamond_block", "emerald_block", "lapis_block",
                "redstone_block", "coal_block", "copper_block", "netherite_block", "raw_iron_block",
                "raw_copper_block", "raw_gold_block"}) {
            register(storage);
        }
    }
    /**
     * A full block here; Minecraft's snow is a layer block of one to eight layers with a partial
     * shape.
     */
    public static final Block SNOW = register("snow");
    /**
     * Ice occludes here; Minecraft's ice is noOcclusion.
     */
    public static final Block ICE = register("ice");
    public static final Block SNOW_BLOCK = register("snow_block");
    public static final Block CLAY = register("clay");
    static {
        register("netherrack", BlockTags.BASE_STONE_NETHER);
        register("basalt", BlockTags.BASE_STONE_NETHER);
        register("blackstone", BlockTags.BASE_STONE_NETHER);
        register("terracotta", BlockTags.TERRACOTTA);
    }
    public static final Block PACKED_ICE = register("packed_ice");
    public static final Block BLUE_ICE = register("blue_ice");
    public static final Block RED_SANDSTONE = register("red_sandstone");
    public static final Block END_STONE = register("end_stone");
    public static final Block MOSS_BLOCK = register("moss_block");
    public static final Block MUD = register("mud");
    public static final Block COBBLED_DEEPSLATE = register("cobbled_deepslate");
    public static final Block VOID_AIR = register("void_air", Properties::noOutline, false);
    public static final Block CAVE_AIR = register("cave_air", Properties::noOutline, false);

    private Blocks() {
    }

    /** Makes sure every block above is registered. */
    public static void bootstrap() {
    }

    @SafeVarargs
    private static Block register(String path, TagKey<Block>... tags) {
        return register(path, p -> p, true, tags);
    }

    @SafeVarargs
    private static Block register(String path, UnaryOperator<Properties> properties, boolean withItem, TagKey<Block>... tags) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        Block block = new Block(properties.apply(Properties.of()).setId(ResourceKey.create(Registries.BLOCK, id)));
        // Tags come only from these calls; Minecraft fills them from data, so its tags hold more
        // blocks.
        block.tags().addAll(java.util.List.of(tags));
        Registry.register(BuiltInRegistries.BLOCK, ResourceKey.create(Registries.BLOCK, id), block);
        if (withItem) {
            ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, id);
            Registry.register(BuiltInRegistries.ITEM, itemKey, new BlockItem(block, new Item.Properties().setId(itemKey)));
        }
        return block;
    }
}
