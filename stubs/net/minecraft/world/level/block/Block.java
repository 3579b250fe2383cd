// Stand-in for Minecraft's Block.
package net.minecraft.world.level.block;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockBehaviour.Properties properties;
    private final BlockState defaultState = new BlockState(this);
    private final Set<TagKey<Block>> tags = new HashSet<>();
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The translated name, from "block.<namespace>.<path>". */
    public Component getName() {
        Identifier id = properties.id().identifier();
        return Component.translatable("block." + id.getNamespace() + "." + id.getPath());
    }

    public BlockBehaviour.Properties properties() {
        return properties;
    }

    public Set<TagKey<Block>> tags() {
        return tags;
    }

    /** Null for a block without an item form. */
    public Item asItem() {
        // Null here where Minecraft gives the air item.
        return item;
    }

    public void setItem(Item item) {
        this.item = item;
    }
}
