// Stand-in for Minecraft's CreativeModeTabs: the tab keys and the vanilla items they list.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class CreativeModeTabs {
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = ResourceKey.create(
            ResourceKey.<CreativeModeTab>createRegistryKey(Identifier.fromNamespaceAndPath("minecraft", "creative_mode_tab")),
            Identifier.fromNamespaceAndPath("minecraft", "building_blocks"));

    private static final List<String> BUILDING_BLOCK_ITEMS = List.of("stone", "granite", "diorite", "andesite",
            "deepslate", "cobblestone", "cobbled_deepslate", "oak_planks", "sandstone", "red_sandstone", "iron_block",
            "gold_block", "diamond_block", "emerald_block", "netherite_block");

    private CreativeModeTabs() {
    }

    /** The vanilla contents of a tab, before mods add to it. */
    public static CreativeModeTab vanillaContents(ResourceKey<CreativeModeTab> key) {
        CreativeModeTab tab = new CreativeModeTab();
        // Only building_blocks lists anything here, and only a short fixed list; every other tab
        // comes back empty.
        if (key.equals(BUILDING_BLOCKS)) {
            for (String path : BUILDING_BLOCK_ITEMS) {
                tab.accept(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("minecraft", path)));
            }
        }
        return tab;
    }
}
