package de.Normerio.glowblock;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common entrypoint. It registers the glowing block and its item.
 */
public class GlowBlockMod implements ModInitializer {
    public static final String MOD_ID = "glowblock";

    // This logger is used to write text to the console and the log file.
    // It uses the mod id as the logger's name.
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // The block's ID, in the mod's namespace.
    public static final Identifier GLOWING_BLOCK_ID = Identifier.fromNamespaceAndPath(MOD_ID, "glowing_block");
    // ResourceKeys are identifiers with extra type information, used by Minecraft's registry system.
    public static final ResourceKey<Block> GLOWING_BLOCK_KEY = ResourceKey.create(Registries.BLOCK, GLOWING_BLOCK_ID);
    /**
     * The item uses the same id as the block, so both are "glowblock:glowing_block".
     */
    public static final ResourceKey<Item> GLOWING_BLOCK_ITEM_KEY = ResourceKey.create(Registries.ITEM, GLOWING_BLOCK_ID);

    // Construct the block yourself.
    public static final Block GLOWING_BLOCK = new Block(
            BlockBehaviour.Properties.ofFullCopy(Blocks.STONE)
                    // 15 = maximum block light level (same as glowstone).
                    .lightLevel(state -> 15)
                    // The block's ID is set on the block's properties.
                    .setId(GLOWING_BLOCK_KEY)
    );
    // Item for the block so it can be held in the player inventory.
    public static final Item GLOWING_BLOCK_ITEM = new BlockItem(
            GLOWING_BLOCK,
            new Item.Properties()
                    // Items have their ID set on their properties upon construction.
                    .setId(GLOWING_BLOCK_ITEM_KEY)
                    // Uses the block's translation key for the item's name.
                    .useBlockDescriptionPrefix()
    );

    @Override
    public void onInitialize() {
        // Register the block and item with the registry.
        Registry.register(BuiltInRegistries.BLOCK, GLOWING_BLOCK_KEY, GLOWING_BLOCK);
        // The block is registered first, because the item wraps it.
        Registry.register(BuiltInRegistries.ITEM, GLOWING_BLOCK_ITEM_KEY, GLOWING_BLOCK_ITEM);

        // Add the block to the building blocks creative tab.
        CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).register(creativeTab ->
                creativeTab.accept(GLOWING_BLOCK_ITEM)
        );

        LOGGER.info("GlowBlock mod initialized \u2014 glowing_block registered.");
    }
}
