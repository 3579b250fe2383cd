// Stand-in for Minecraft's Level: chunks of block states, a game clock and a dimension.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    /**
     * The range is fixed for every dimension; Minecraft takes it from the dimension type, so the
     * Nether starts at 0.
     */
    private static final int MIN_Y = -64, MAX_Y = 319;

    private final ResourceKey<Level> dimension;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource();
    private long gameTime;

    public Level(ResourceKey<Level> dimension) {
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public int getMinY() {
        return MIN_Y;
    }

    /** The highest block Y, inclusive. */
    public int getMaxY() {
        return MAX_Y;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tickTime() {
        gameTime++;
    }

    public ChunkSource getChunkSource() {
        return chunkSource;
    }

    /** True where a chunk holds anything. */
    public boolean hasChunkAt(int x, int z) {
        return chunkSource.getChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z), false) != null;
    }

    public BlockState getBlockState(BlockPos pos) {
        LevelChunkSection section = section(pos, false);
        // Where no chunk exists or outside the range this gives plain air; Minecraft gives void
        // air outside the range.
        return section == null ? Blocks.AIR.defaultBlockState() : section.getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    public boolean setBlock(BlockPos pos, BlockState state) {
        LevelChunkSection section = section(pos, true);
        if (section == null) return false;
        section.setBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15, state);
        // True even when the state is unchanged; Minecraft returns false then.
        return true;
    }

    private LevelChunkSection section(BlockPos pos, boolean create) {
        if (pos.getY() < MIN_Y || pos.getY() > MAX_Y) return null;
        int cx = SectionPos.blockToSectionCoord(pos.getX()), cz = SectionPos.blockToSectionCoord(pos.getZ());
        LevelChunk chunk = create
                ? chunks.computeIfAbsent(chunkKey(cx, cz), k -> new LevelChunk(MIN_Y, MAX_Y))
                : chunkSource.getChunk(cx, cz, false);
        return chunk == null ? null : chunk.getSections()[chunk.getSectionIndexFromSectionY(SectionPos.blockToSectionCoord(pos.getY()))];
    }

    private static long chunkKey(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /**
     * Walks the blocks along the ray, block by block, and hits the first one with an outline;
     * air and fluids are passed through.
     */
    public BlockHitResult clip(ClipContext ctx) {
        Vec3 from = ctx.getFrom(), to = ctx.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int endX = (int) Math.floor(to.x), endY = (int) Math.floor(to.y), endZ = (int) Math.floor(to.z);
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        // Ray parameter t (0 at from, 1 at to) at the next block boundary on each axis, and per block.
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : Math.abs(1 / dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : Math.abs(1 / dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : Math.abs(1 / dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - from.x : from.x - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - from.y : from.y - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - from.z : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            if (getBlockState(pos).hasOutline()) return new BlockHitResult(HitResult.Type.BLOCK, pos);
            if (x == endX && y == endY && z == endZ) break;
            double t = Math.min(tMaxX, Math.min(tMaxY, tMaxZ));
            if (t > 1) break;
            if (t == tMaxX) { x += stepX; tMaxX += tDeltaX; }
            else if (t == tMaxY) { y += stepY; tMaxY += tDeltaY; }
            else { z += stepZ; tMaxZ += tDeltaZ; }
        }
        return new BlockHitResult(HitResult.Type.MISS, BlockPos.of(BlockPos.asLong(endX, endY, endZ)));
    }

    public class ChunkSource {
        /** Null where no chunk holds anything. */
        public LevelChunk getChunk(int chunkX, int chunkZ, boolean load) {
            // The load flag is ignored and nothing is ever loaded or generated, unlike Minecraft,
            // which loads the chunk when load is true.
            return chunks.get(chunkKey(chunkX, chunkZ));
        }
    }
}
