/*
 * Shows a centered panel where one block's glow color is edited, either as a solid RGB color or as
 * rainbow mode. The screen works on its own copy of the spec, and each edit goes to the caller
 * through `pushChange`, which sends a further copy. Edits come from the hex box, three R/G/B
 * sliders dragged with the mouse, eight preset swatches and a rainbow swatch. Choosing a preset or
 * rainbow rebuilds the widgets so the hex box matches the new mode. `init` must compute the layout
 * fields before `buildWidgets` and rendering read them.
 */
package de.Normerio.glowblock;

import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Block;

public class GlowColorScreen extends Screen {
    /**
     * Preset swatch colors, all with full alpha; the rainbow swatch is drawn after them as a ninth
     * slot.
     */
    private static final int[] PRESETS = {
            0xFFFF3333, 0xFFFF8800, 0xFFFFCC00, 0xFF33FF33,
            0xFF00FFCC, 0xFF3388FF, 0xFF8833FF, 0xFFFF0077,
    };

    private final Screen parent;
    private final Block block;
    private final Consumer<GlowColorSpec> onSpecChanged;

    /**
     * Private working copy; the caller only receives copies of it.
     */
    private final GlowColorSpec spec;

    private EditBox hexField;

    /**
     * Index of the slider being dragged (0 = R, 1 = G, 2 = B), or -1 when none is.
     */
    private int draggingSlider = -1;

    private int panelX, panelY, panelW, panelH;
    private int sliderX, sliderW;
    private int sliderY0;
    private static final int SLIDER_H = 20;
    private static final int SLIDER_GAP = 6;
    private static final int HANDLE_W = 6;
    private int hexRowY;
    private int presetY;

    /**
     * A null `currentSpec` starts the editor at the default solid color; otherwise the spec is
     * copied so the caller's instance is not changed until a change is pushed.
     */
    public GlowColorScreen(Screen parent, Block block, GlowColorSpec currentSpec, Consumer<GlowColorSpec> onSpecChanged) {
        super(Component.translatable("glowblock.gui.choose_color"));
        this.parent = parent;
        this.block = block;
        this.onSpecChanged = onSpecChanged;
        this.spec = currentSpec != null ? currentSpec.copy() : GlowColorSpec.solid(GlowColors.DEFAULT);
    }

    @Override
    protected void init() {
        panelW = 320;
        panelH = 250;
        // Recomputed on every `init`, so the panel stays centered when the window is resized.
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;

        int innerLeft = panelX + 16;
        int innerRight = panelX + panelW - 16;
        // With the 320 px panel and 16 px margins, the sliders are 288 px wide.
        sliderW = innerRight - innerLeft;
        sliderX = innerLeft;

        hexRowY = panelY + 44;
        sliderY0 = hexRowY + 30;
        // The three sliders take 3 × (20 + 6) = 78 px, so the preset row starts 94 px below the
        // first slider. The 16 px left over leaves room for the label drawn at +82.
        presetY = sliderY0 + 3 * (SLIDER_H + SLIDER_GAP) + 16;

        buildWidgets();
    }

    /**
     * Widgets are recreated rather than updated so the hex box switches between an editable field
     * and the read-only `#RAINBOW` text.
     */
    private void rebuild() {
        clearWidgets();
        buildWidgets();
    }

    private void buildWidgets() {
        int cx = width / 2;
        int innerLeft = panelX + 16;

        // Width is `sliderW - 70` (218 px), which leaves a 10 px gap before the 60 px preview box
        // drawn at the right edge.
        hexField = new EditBox(font, innerLeft, hexRowY, sliderW - 70, 20, Component.translatable("glowblock.gui.hex"));
        if (spec.isRainbow()) {
            hexField.setValue("#RAINBOW");
            hexField.setEditable(false);
        } else {
            // Seven characters fit `#RRGGBB`.
            hexField.setMaxLength(7);
            hexField.setValue(toHex(spec.getSolidColor()));
            hexField.setResponder(this::onHexChanged);
        }
        addRenderableWidget(hexField);

        int presetCount = PRESETS.length + 1;
        int presetSize = 20;
        int presetGap = 4;
        // Nine slots: 9 × 20 + 8 × 4 = 212 px, so the row starts 106 px left of the screen center.
        int totalPresetsW = presetCount * presetSize + (presetCount - 1) * presetGap;
        int presetStartX = cx - totalPresetsW / 2;

        for (int i = 0; i < PRESETS.length; i++) {
            final int color = PRESETS[i];
            int px = presetStartX + i * (presetSize + presetGap);
            // The buttons have blank labels; their colors are painted over them after the widgets
            // render.
            addRenderableWidget(Button.builder(Component.literal(" "), btn -> {
                        spec.setSolidColor(color);
                        pushChange();
                        rebuild();
                    })
                    .bounds(px, presetY, presetSize, presetSize)
                    .build());
        }

        int rainbowPx = presetStartX + PRESETS.length * (presetSize + presetGap);
        addRenderableWidget(Button.builder(Component.literal(" "), btn -> {
                    // Keeps the stored solid color, so the preset outline and hex value come back
                    // from it only when a solid color is chosen again.
                    spec.setRainbow();
                    pushChange();
                    rebuild();
                })
                .bounds(rainbowPx, presetY, presetSize, presetSize)
                .build());

        addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.done"), btn -> {
                    pushChange();
                    // Returns without the `GlowConfig.markDirty` call that `onClose` makes.
                    minecraft.setScreenAndShow(parent);
                })
                .bounds(cx - 50, panelY + panelH - 28, 100, 20)
                .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        int cx = width / 2;

        gfx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC101010);
        gfx.outline(panelX, panelY, panelW, panelH, 0xFF555555);
        gfx.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0xFF6040B0);

        gfx.centeredText(font, this.title, cx, panelY + 8, 0xFFFFFFFF);
        String blockName;
        // If the block's display name cannot be resolved, its registry key is shown instead.
        try {
            blockName = block.getName().getString();
        } catch (Exception e) {
            blockName = String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        }
        gfx.centeredText(font, Component.literal(blockName), cx, panelY + 22, 0xFF999999);

        gfx.fill(panelX + 8, panelY + 36, panelX + panelW - 8, panelY + 37, 0xFF333333);

        int previewX = panelX + panelW - 16 - 60;
        int previewY = hexRowY;
        // In rainbow mode the preview and the dimmed sliders follow the color currently cycling,
        // so the sliders only display values and cannot be dragged.
        int previewColor = spec.isRainbow() ? spec.previewColor() : spec.getSolidColor();
        gfx.fill(previewX, previewY, previewX + 60, previewY + 20, previewColor);
        gfx.outline(previewX, previewY, 60, 20, 0xFF444444);

        int active = spec.isRainbow() ? spec.previewColor() : spec.getSolidColor();
        int r = (active >> 16) & 0xFF;
        int g = (active >> 8) & 0xFF;
        int b = active & 0xFF;

        if (spec.isRainbow()) {
            drawRgbSlider(gfx, 0, "R", r, 0xFF553333, 0xFF221111);
            drawRgbSlider(gfx, 1, "G", g, 0xFF335533, 0xFF112211);
            drawRgbSlider(gfx, 2, "B", b, 0xFF333355, 0xFF111122);
        } else {
            drawRgbSlider(gfx, 0, "R", r, 0xFFAA3333, 0xFF661111);
            drawRgbSlider(gfx, 1, "G", g, 0xFF33AA33, 0xFF116611);
            drawRgbSlider(gfx, 2, "B", b, 0xFF3333AA, 0xFF111166);
        }

        int presetLabelY = sliderY0 + 3 * (SLIDER_H + SLIDER_GAP) + 4;
        gfx.centeredText(font, Component.translatable("glowblock.gui.presets"), cx, presetLabelY, 0xFFAAAAAA);

        // Widgets render here, so the swatch fills below are drawn on top of the blank preset
        // buttons.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        int presetCount = PRESETS.length + 1;
        int presetSize = 20;
        int presetGap = 4;
        int totalPresetsW = presetCount * presetSize + (presetCount - 1) * presetGap;
        int presetStartX = cx - totalPresetsW / 2;
        for (int i = 0; i < PRESETS.length; i++) {
            int px = presetStartX + i * (presetSize + presetGap);
            gfx.fill(px + 2, presetY + 2, px + presetSize - 2, presetY + presetSize - 2, PRESETS[i]);
            // Alpha is masked off, so a solid color that matches a preset's RGB gets the white
            // selection outline.
            if (!spec.isRainbow() && (spec.getSolidColor() & 0x00FFFFFF) == (PRESETS[i] & 0x00FFFFFF)) {
                gfx.outline(px - 1, presetY - 1, presetSize + 2, presetSize + 2, 0xFFFFFFFF);
            }
        }

        int rainbowPx = presetStartX + PRESETS.length * (presetSize + presetGap);
        drawRainbowSwatch(gfx, rainbowPx + 2, presetY + 2, presetSize - 4, presetSize - 4);
        if (spec.isRainbow()) {
            gfx.outline(rainbowPx - 1, presetY - 1, presetSize + 2, presetSize + 2, 0xFFFFFFFF);
        }
    }

    private void drawRainbowSwatch(GuiGraphicsExtractor gfx, int x, int y, int w, int h) {
        // The gradient scrolls through one full hue cycle every 4000 ms. Each pixel column gets
        // its own hue offset by `i / w`.
        float tShift = (System.currentTimeMillis() % 4000L) / 4000.0f;
        for (int i = 0; i < w; i++) {
            float hue = ((float) i / w + tShift) % 1.0f;
            int rgb = hsvToRgb(hue);
            gfx.fill(x + i, y, x + i + 1, y + h, 0xFF000000 | rgb);
        }
    }

    /**
     * HSV to packed RGB with saturation and value fixed at 1, which gives fully saturated colors.
     * For example, h = 0.5 gives i = 3 and f = 0, so r = 0, g = 1, b = 1, or 0x00FFFF. The result
     * has no alpha byte.
     */
    private static int hsvToRgb(float h) {
        int i = (int) Math.floor(h * 6f);
        float f = h * 6f - i;
        float v = 1f;
        float p = 0f;
        float q = 1f - f;
        float t = f;
        float r, g, b;
        // `floorMod` keeps the sector in 0..5 even for h = 1 or negative h.
        switch (Math.floorMod(i, 6)) {
            case 0 -> {
                r = v;
                g = t;
                b = p;
            }
            case 1 -> {
                r = q;
                g = v;
                b = p;
            }
            case 2 -> {
                r = p;
                g = v;
                b = t;
            }
            case 3 -> {
                r = p;
                g = q;
                b = v;
            }
            case 4 -> {
                r = t;
                g = p;
                b = v;
            }
            default -> {
                r = v;
                g = p;
                b = q;
            }
        }
        int ri = Math.round(r * 255f) & 0xFF;
        int gi = Math.round(g * 255f) & 0xFF;
        int bi = Math.round(b * 255f) & 0xFF;
        return (ri << 16) | (gi << 8) | bi;
    }

    private void drawRgbSlider(GuiGraphicsExtractor gfx, int index, String label, int value, int fillColor, int trackColor) {
        int y = sliderY0 + index * (SLIDER_H + SLIDER_GAP);
        float frac = value / 255f;
        // Rainbow mode uses the "auto" label key, which marks the values as read-only.
        String text = spec.isRainbow()
                ? I18n.get("glowblock.gui.slider_label_auto", label, value)
                : I18n.get("glowblock.gui.slider_label", label, value);
        drawSliderAt(gfx, y, frac, fillColor, trackColor, text);
    }

    private void drawSliderAt(GuiGraphicsExtractor gfx, int y, float frac, int fillColor, int trackColor, String text) {
        frac = Mth.clamp(frac, 0f, 1f);
        gfx.fill(sliderX, y, sliderX + sliderW, y + SLIDER_H, trackColor);
        gfx.outline(sliderX, y, sliderW, SLIDER_H, 0xFF222222);

        // The handle moves over `sliderW - HANDLE_W` (282 px), so at value 255 the handle sits at
        // +282 and ends exactly at the right edge.
        int fillW = (int) (frac * (sliderW - HANDLE_W));
        // At value 0 no fill is drawn.
        if (fillW > 0)
            gfx.fill(sliderX + 1, y + 1, sliderX + 1 + fillW, y + SLIDER_H - 1, fillColor);

        int handleX = sliderX + (int) (frac * (sliderW - HANDLE_W));
        gfx.fill(handleX, y, handleX + HANDLE_W, y + SLIDER_H, 0xFFCCCCCC);
        gfx.outline(handleX, y, HANDLE_W, SLIDER_H, 0xFF888888);

        gfx.centeredText(font, Component.literal(text), sliderX + sliderW / 2, y + 6, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only left clicks start a drag, and only in solid mode. The hit test includes the track
        // edges, and the first click already sets the value.
        if (GlowConfigScreen.isLeftClick(event) && !spec.isRainbow()) {
            for (int i = 0; i < 3; i++) {
                int y = sliderY0 + i * (SLIDER_H + SLIDER_GAP);
                if (event.x() >= sliderX && event.x() <= sliderX + sliderW && event.y() >= y && event.y() <= y + SLIDER_H) {
                    draggingSlider = i;
                    updateSliderFromMouse(event.x());
                    return true;
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Drags keep updating the value even when the cursor leaves the track;
        // `updateSliderFromMouse` clamps the result.
        if (draggingSlider >= 0) {
            updateSliderFromMouse(event.x());
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (draggingSlider >= 0) {
            // Releasing ends the drag. The event is consumed only if a slider was being dragged.
            draggingSlider = -1;
            return true;
        }
        return super.mouseReleased(event);
    }

    private void updateSliderFromMouse(double mx) {
        // The slider cannot change the color in rainbow mode.
        if (spec.isRainbow()) return;

        // Maps the cursor over the handle's travel, as drawn. For example, at sliderX + 144 of
        // 288 px, frac = (144 - 3) / 282 = 0.5 and val = round(127.5) = 128.
        float frac = (float) ((mx - sliderX - HANDLE_W / 2.0) / (sliderW - HANDLE_W));
        frac = Mth.clamp(frac, 0f, 1f);
        int val = Math.round(frac * 255f);

        int cur = spec.getSolidColor();
        int r = (cur >> 16) & 0xFF;
        int g = (cur >> 8) & 0xFF;
        int b = cur & 0xFF;

        // Only the dragged channel changes; the other two are taken from the current solid color,
        // and alpha is forced back to FF.
        switch (draggingSlider) {
            case 0 -> r = val;
            case 1 -> g = val;
            case 2 -> b = val;
        }
        int newArgb = 0xFF000000 | (r << 16) | (g << 8) | b;
        spec.setSolidColor(newArgb);
        // Keeps the hex box showing the slider result.
        if (hexField != null) hexField.setValue(toHex(newArgb));
        pushChange();
    }

    private void onHexChanged(String text) {
        if (spec.isRainbow()) return;
        // Both `#3388FF` and `3388FF` are accepted and give 0xFF3388FF. Shorter input, which is
        // common while typing, is ignored.
        String hex = text.startsWith("#") ? text.substring(1) : text;
        if (hex.length() == 6) {
            try {
                int rgb = Integer.parseUnsignedInt(hex, 16);
                int argb = 0xFF000000 | rgb;
                spec.setSolidColor(argb);
                pushChange();
            } catch (NumberFormatException ignored) {
            }
        }
    }

    private void pushChange() {
        // A copy, so the receiver never shares the screen's mutable spec.
        onSpecChanged.accept(spec.copy());
    }

    private String toHex(int argb) {
        return String.format("#%02X%02X%02X",
                (argb >> 16) & 0xFF,
                (argb >> 8) & 0xFF,
                argb & 0xFF);
    }

    @Override
    public void onClose() {
        pushChange();
        GlowConfig.markDirty();
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }
}
