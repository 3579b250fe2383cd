// Stand-in for Minecraft's BlockState: the stand-in has one state per block.
package net.minecraft.world.level.block.state;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    /** True for ordinary full blocks; false for air, fluids, glass and leaves. */
    public boolean isSolidRender() {
        return block.properties().solidRender;
    }

    public boolean hasOutline() {
        return block.properties().hasOutline;
    }

    public boolean is(TagKey<Block> tag) {
        return block.tags().contains(tag);
    }

    public int getLightEmission() {
        return block.properties().lightEmission.applyAsInt(this);
    }
}
