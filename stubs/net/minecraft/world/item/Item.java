// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    public Item(Properties properties) {
    }

    public static class Properties {
        public Properties setId(ResourceKey<Item> id) {
            // The id is dropped; Minecraft's Item stores it.
            return this;
        }

        /** The item is named like its block; the stand-in shows no item names. */
        public Properties useBlockDescriptionPrefix() {
            return this;
        }
    }
}
