// Stand-in for Minecraft's Screen: keeps its widgets, routes clicks to active buttons and focus to
// text fields, typed text to the focused field, Esc to onClose().
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    public int width, height;
    protected Minecraft minecraft;
    protected Font font;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    private EditBox focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown: sizes it and builds its widgets. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void clearWidgets() {
        widgets.clear();
        focused = null;
    }

    public List<AbstractWidget> children() {
        return widgets;
    }

    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        for (AbstractWidget widget : widgets) {
            if (widget.visible) widget.render(gfx);
        }
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(widgets)) {
            if (!widget.isMouseOver(event.x(), event.y())) continue;
            if (widget instanceof EditBox box) {
                focused = box;
                return true;
            }
            if (widget instanceof Button button && button.active && event.button() == 0) {
                button.onPress();
                return true;
            }
        }
        focused = null;
        return false;
    }

    /**
     * This method, like mouseReleased and mouseScrolled, always returns false and hands nothing to
     * the widgets, whereas Minecraft's Screen passes drags and releases to the focused child and
     * scrolls to the child under the mouse.
     */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    /** Text typed on the keyboard goes to the focused field. */
    public void charTyped(String text) {
        if (focused != null) focused.insertText(text);
    }

    public void backspace() {
        if (focused != null) focused.deleteLast();
    }

    public void onClose() {
        minecraft.setScreenAndShow(null);
    }

    public boolean isPauseScreen() {
        return true;
    }
}
