// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        this.properties = properties;
    }

    public ResourceKey<Item> id() {
        return properties.id;
    }

    public static class Properties {
        ResourceKey<Item> id;
        boolean blockDescriptionPrefix;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            blockDescriptionPrefix = true;
            return this;
        }
    }
}
