// Stand-in for Minecraft's EditBox: a one-line text field; typing appends at the end.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    /** Sets the text as the code does; the responder hears only typed changes. */
    public void setValue(String text) {
        // Minecraft's EditBox also passes text given to setValue to the responder; this stub keeps
        // the responder for typed edits only.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getValue() {
        return value;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** Typed text, cut to the max length; a field that is not editable ignores it. */
    public void insertText(String text) {
        if (!editable) return;
        String next = value + text;
        changed(next.length() > maxLength ? next.substring(0, maxLength) : next);
    }

    public void deleteLast() {
        if (editable && !value.isEmpty()) changed(value.substring(0, value.length() - 1));
    }

    private void changed(String next) {
        if (next.equals(value)) return;
        value = next;
        if (responder != null) responder.accept(value);
    }

    @Override
    public void render(GuiGraphicsExtractor gfx) {
        gfx.fill(x, y, x + width, y + height, 0xFF000000);
        gfx.outline(x, y, width, height, 0xFFA0A0A0);
        boolean showHint = value.isEmpty() && hint != null;
        gfx.text(font, showHint ? hint.getString() : value, x + 4, y + (height - 8) / 2, showHint ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override
    public String toString() {
        return "EditBox \"" + value + "\" " + x + "," + y + " " + width + "x" + height + (editable ? "" : " read-only");
    }
}
