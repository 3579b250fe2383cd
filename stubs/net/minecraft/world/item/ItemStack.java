// Stand-in for Minecraft's ItemStack: one item of a block, empty when the block has no item.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class ItemStack {
    private final Item item;

    public ItemStack(Block block) {
        this.item = block.asItem();
    }

    public boolean isEmpty() {
        return item == null;
    }
}
