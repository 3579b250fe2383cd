// Stand-in for Minecraft's AbstractWidget: a rectangle on a screen with a label.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    public boolean active = true;
    public boolean visible = true;
    protected final int x, y, width, height;
    protected final Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        // Inactive widgets still count as under the mouse here; Minecraft's check also requires
        // active.
        return visible && mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }

    public Component getMessage() {
        return message;
    }

    public abstract void render(GuiGraphicsExtractor gfx);

    @Override
    public String toString() {
        return getClass().getSimpleName() + " \"" + message.getString() + "\" " + x + "," + y + " " + width + "x" + height
                + (active ? "" : " inactive");
    }
}
