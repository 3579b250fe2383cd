package de.Normerio.glowblock;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

/**
 * Allgemeine Optionen:
 * <ul>
 * <li>Ansicht
 * <li>Beam
 * <li>Füllung
 * <li>Entfernungsabblendung
 * <li>Link zum Filter
 * </ul>
 */
public class GlowOptionsScreen extends Screen {

    private static final int PANEL_W = 320;
    private static final int ROW_SPACING = 36;
    private static final int ROWS = 5;
    /**
     * Four keys for five rows: key i describes button row i, and the filter row has no
     * description.
     */
    private static final String[] DESCRIPTION_KEYS = {
            "glowblock.gui.view.desc",
            "glowblock.gui.beam.desc",
            "glowblock.gui.fill.desc",
            "glowblock.gui.distance_fade.desc"
    };

    private final Screen parent;
    private int panelX;
    private int panelY;
    private int panelH;

    public GlowOptionsScreen(Screen parent) {
        super(Component.translatable("glowblock.gui.config"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // 44 + 5 * 36 + 40 = 264 pixels.
        panelH = 44 + ROWS * ROW_SPACING + 40; // Header + Zeilen + Fuß
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;
        buildWidgets();
    }

    private void buildWidgets() {
        // Clearing first lets changed() call this again without stacking duplicate buttons.
        clearWidgets();
        int bx = panelX + 16;
        int bw = PANEL_W - 32;
        int by = panelY + 40;

        // Zeile 0 – Ansicht
        addRenderableWidget(Button.builder(
                toggleLabel("glowblock.gui.view", GlowState.isXrayEnabled()),
                btn -> {
                    // Each toggle rebuilds via changed(), so the label shows the new state.
                    GlowState.setXrayEnabled(!GlowState.isXrayEnabled());
                    changed();
                })
                .bounds(bx, by, bw, 20).build());
        by += ROW_SPACING;

        // Zeile 1 – Beam
        addRenderableWidget(Button.builder(
                toggleLabel("glowblock.gui.beam", GlowState.isBeamsEnabled()),
                btn -> {
                    GlowState.setBeamsEnabled(!GlowState.isBeamsEnabled());
                    changed();
                })
                .bounds(bx, by, bw, 20).build());
        by += ROW_SPACING;

        // Zeile 2 – Füllung
        addRenderableWidget(Button.builder(
                toggleLabel("glowblock.gui.fill", GlowState.isFillEnabled()),
                btn -> {
                    GlowState.setFillEnabled(!GlowState.isFillEnabled());
                    changed();
                })
                .bounds(bx, by, bw, 20).build());
        by += ROW_SPACING;

        // Zeile 3 – Entfernungsabblendung
        addRenderableWidget(Button.builder(
                toggleLabel("glowblock.gui.distance_fade", GlowState.isDistanceFadeEnabled()),
                btn -> {
                    GlowState.setDistanceFadeEnabled(!GlowState.isDistanceFadeEnabled());
                    changed();
                })
                .bounds(bx, by, bw, 20).build());
        by += ROW_SPACING;

        // Zeile 4 – öffnet den GlowFilterScreen.
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.filter_open"),
                btn -> minecraft.setScreenAndShow(new GlowFilterScreen(this)))
                .bounds(bx, by, bw, 20).build());

        // Fuß
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.done"),
                btn -> minecraft.setScreenAndShow(parent))
                .bounds(panelX + PANEL_W - 96, panelY + panelH - 32, 80, 20).build());
    }

    /**
     * Markiert die Konfiguration als geändert und baut die Schaltflächen neu auf.
     */
    private void changed() {
        GlowConfig.markDirty();
        buildWidgets();
    }

    private static Component toggleLabel(String nameKey, boolean on) {
        // Name and state are resolved to plain strings before they fill the toggle pattern.
        String name = I18n.get(nameKey);
        String state = I18n.get(on ? "glowblock.gui.on" : "glowblock.gui.off");
        return Component.translatable("glowblock.gui.toggle", name, state);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // Panel-Hintergrund und Rahmen.
        gfx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, PANEL_W, panelH, 0xFF444444);

        gfx.text(font, I18n.get("glowblock.gui.config"), panelX + 16, panelY + 12, 0xFFFFFFFF);
        gfx.fill(panelX + 8, panelY + 30, panelX + PANEL_W - 8, panelY + 31, 0xFF333333);

        // Beschreibung unter jeder Schaltfläche.
        for (int i = 0; i < DESCRIPTION_KEYS.length; i++) {
            // Matches button row i: its top plus 23 places the text 3 pixels below the 20-pixel
            // button.
            int dy = panelY + 40 + i * ROW_SPACING + 23;
            gfx.text(font, I18n.get(DESCRIPTION_KEYS[i]), panelX + 18, dy, 0xFF999999);
        }

        // A separator 10 pixels above the Done button, which sits at panelH - 32.
        int foot = panelY + panelH - 42;
        gfx.fill(panelX + 8, foot, panelX + PANEL_W - 8, foot + 1, 0xFF333333);

        // Drawn after the panel so the buttons appear on top.
        super.extractRenderState(gfx, mouseX, mouseY, delta);
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen.
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
