// Stand-in for Minecraft's InputConstants: the kinds of key codes.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public enum Type {
        /** GLFW key codes: A = 65 ... Z = 90. */
        KEYSYM,
        /** USB HID usages: A = 4 ... Z = 29. */
        KEYBOARD;

        /** The code of a letter key in this kind of code. */
        public int codeOf(char letter) {
            int index = Character.toUpperCase(letter) - 'A';
            return this == KEYSYM ? 'A' + index : 4 + index;
        }
    }
}
