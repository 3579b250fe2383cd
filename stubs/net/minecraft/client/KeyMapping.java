// Stand-in for Minecraft's KeyMapping: a named key that counts presses until they are consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int code;
    private int clickCount;

    /**
     * The category is dropped here, unlike Minecraft's KeyMapping, which keeps it for the controls
     * screen.
     */
    public KeyMapping(String name, InputConstants.Type type, int code, Category category) {
        this.name = name;
        this.type = type;
        this.code = code;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A press of the given letter key clicks this mapping when it is bound to that key. */
    public void press(char letter) {
        if (type.codeOf(letter) == code) clickCount++;
    }

    public String getName() {
        return name;
    }

    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
