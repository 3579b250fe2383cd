// Stand-in for Minecraft's RandomSource: a seeded random number source.
package net.minecraft.util;

/**
 * Only holds the seed and draws no numbers.
 */
public final class RandomSource {
    private final long seed;

    private RandomSource(long seed) {
        this.seed = seed;
    }

    public static RandomSource create(long seed) {
        return new RandomSource(seed);
    }
}
