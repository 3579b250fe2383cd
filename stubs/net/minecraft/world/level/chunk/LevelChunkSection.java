// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    /** Count of each state in the section: the palette. */
    private final Map<BlockState, Integer> palette = new HashMap<>();

    public LevelChunkSection() {
        java.util.Arrays.fill(states, Blocks.AIR.defaultBlockState());
        palette.put(Blocks.AIR.defaultBlockState(), states.length);
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states[(y << 8) | (z << 4) | x];
    }

    public void setBlockState(int x, int y, int z, BlockState state) {
        int i = (y << 8) | (z << 4) | x;
        palette.merge(states[i], -1, (a, b) -> a + b == 0 ? null : a + b);
        palette.merge(state, 1, Integer::sum);
        states[i] = state;
    }

    public boolean hasOnlyAir() {
        // Counts only plain air; a section of cave or void air gives false here, while Minecraft
        // treats those as air too.
        return palette.keySet().stream().allMatch(s -> s.getBlock() == Blocks.AIR);
    }

    /** True when any state in the palette matches. */
    public boolean maybeHas(Predicate<BlockState> predicate) {
        return palette.keySet().stream().anyMatch(predicate);
    }
}
