// Stand-in for Minecraft's Font: a fixed width for every character.
package net.minecraft.client.gui;

public class Font {
    public static final int CHAR_WIDTH = 6;

    public int width(String text) {
        // A fixed 6 per character, where Minecraft's font measures each glyph's own width.
        return text.length() * CHAR_WIDTH;
    }
}
