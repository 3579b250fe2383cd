// Stand-in for Minecraft's GuiGraphicsExtractor: paints a screen into an image (fills, outlines,
// block-letter text, a plain square for an item icon), honouring pose().
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void fill(int x0, int y0, int x1, int y1, int argb) {
        Vector2f a = pose.transformPosition(new Vector2f(x0, y0)), b = pose.transformPosition(new Vector2f(x1, y1));
        // Only the two corners go through the pose, so a rotated pose still fills an axis-aligned
        // box.
        int left = Math.max(0, Math.round(Math.min(a.x, b.x))), right = Math.min(image.getWidth(), Math.round(Math.max(a.x, b.x)));
        int top = Math.max(0, Math.round(Math.min(a.y, b.y))), bottom = Math.min(image.getHeight(), Math.round(Math.max(a.y, b.y)));
        float alpha = (argb >>> 24) / 255f;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                int old = image.getRGB(x, y);
                int r = blend(old >> 16, argb >> 16, alpha), g = blend(old >> 8, argb >> 8, alpha), bl = blend(old, argb, alpha);
                // The written pixel is always opaque, and fills blend only over what this image
                // already holds.
                image.setRGB(x, y, 0xFF000000 | (r << 16) | (g << 8) | bl);
            }
        }
    }

    private static int blend(int under, int over, float alpha) {
        return Math.round((under & 0xFF) * (1 - alpha) + (over & 0xFF) * alpha);
    }

    public void outline(int x, int y, int width, int height, int argb) {
        fill(x, y, x + width, y + 1, argb);
        fill(x, y + height - 1, x + width, y + height, argb);
        fill(x, y + 1, x + 1, y + height - 1, argb);
        fill(x + width - 1, y + 1, x + width, y + height - 1, argb);
    }

    /** Each character is a small block, Font.CHAR_WIDTH apart. */
    public void text(Font font, String text, int x, int y, int color) {
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') fill(x + i * Font.CHAR_WIDTH, y + 1, x + i * Font.CHAR_WIDTH + 5, y + 8, color);
        }
    }

    public void centeredText(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        text(font, s, centerX - font.width(s) / 2, y, color);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) fill(x, y, x + 16, y + 16, 0xFF8B8B8B);
    }

    public void save(Path file) throws IOException {
        ImageIO.write(image, "png", file.toFile());
    }
}
