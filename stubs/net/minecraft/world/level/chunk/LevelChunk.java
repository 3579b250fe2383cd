// Stand-in for Minecraft's LevelChunk: a 16-block column of sections from min Y to max Y.
package net.minecraft.world.level.chunk;

import net.minecraft.core.SectionPos;

public class LevelChunk {
    private final int minSectionY;
    private final LevelChunkSection[] sections;

    public LevelChunk(int minY, int maxY) {
        minSectionY = SectionPos.blockToSectionCoord(minY);
        sections = new LevelChunkSection[SectionPos.blockToSectionCoord(maxY) - minSectionY + 1];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public LevelChunkSection[] getSections() {
        return sections;
    }

    public int getSectionIndexFromSectionY(int sectionY) {
        return sectionY - minSectionY;
    }
}
