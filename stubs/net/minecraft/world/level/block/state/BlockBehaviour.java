// Stand-in for Minecraft's BlockBehaviour: only the block properties.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {
    public static class Properties {
        boolean solidRender = true;
        boolean hasOutline = true;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        ResourceKey<Block> id;

        public static Properties of() {
            return new Properties();
        }

        /** Copies the behaviour of another block, not its id. */
        public static Properties ofFullCopy(Block block) {
            Properties source = block.properties(), copy = new Properties();
            copy.solidRender = source.solidRender;
            copy.hasOutline = source.hasOutline;
            copy.lightEmission = source.lightEmission;
            return copy;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties setId(ResourceKey<Block> id) {
            // Nothing here requires an id; Minecraft's Block throws when its properties have none.
            this.id = id;
            return this;
        }

        /** A full block that does not hide what lies behind it (glass, leaves). */
        public Properties noOcclusion() {
            solidRender = false;
            return this;
        }

        /** No shape at all (air, fluids): rays pass through. */
        public Properties noOutline() {
            hasOutline = false;
            solidRender = false;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }
    }
}
