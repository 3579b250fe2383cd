// Stand-in for Minecraft's Component: literal or translated chat text.
package net.minecraft.network.chat;

import net.minecraft.client.resources.language.I18n;

public class Component {
    private final String text;
    private final Object[] args;
    private final boolean translate;

    private Component(String text, Object[] args, boolean translate) {
        this.text = text;
        this.args = args;
        this.translate = translate;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    /** The text as shown, with translations looked up and arguments filled in. */
    public String getString() {
        return translate ? I18n.get(text, args) : text;
    }

    @Override
    public String toString() {
        // Returns the shown text, unlike Minecraft, whose toString describes the component's
        // structure.
        return getString();
    }
}
