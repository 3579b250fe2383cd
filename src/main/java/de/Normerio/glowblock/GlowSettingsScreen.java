package de.Normerio.glowblock;

import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Spieloberfläche "Glowing Blocks". Links der Block als isometrische Vorschau (fester Blickwinkel),
 * rechts die Farbeinstellung. Für die Vorschau wird das echte 3D-Blockmodell gerendert;
 * scheitert das, wird das Block-Item flach gezeichnet.
 *
 * Ohne hinzugefügten Block gibt es statt der Vorschau nur einen Hinweis.
 * Der ausgewählte Block kommt über den Konstruktor – sonst der erste.
 */
public class GlowSettingsScreen extends Screen {

    // Presets (ARGB): Rot · Orange · Gelb · Grün · Türkis · Blau · Lila · Pink
    private static final int[] PRESETS = {
            0xFFFF3333, 0xFFFF8800, 0xFFFFCC00, 0xFF33FF33,
            0xFF00FFCC, 0xFF3388FF, 0xFF8833FF, 0xFFFF0077
    };

    // Panel-Geometrie (zentral)
    private static final int PANEL_W = 480;
    private static final int PANEL_H = 276;

    // Vorschau-Box
    private static final int PREVIEW_W = 170;
    private static final int PREVIEW_H = 150;        // Preview-Höhe (~ PREVIEW_W × 0,9)
    private static final int PREVIEW_BG = 0xFF14141A;

    private static final int SLIDER_H = 18;
    private static final int SLIDER_STEP = 22;
    private static final int HANDLE_W = 6;
    private static final int SWATCH = 18;
    private static final int SWATCH_GAP = 4;

    // Linienbreite (Slider)
    public static final float MIN_WIDTH = 0.5f;
    public static final float MAX_WIDTH = 8.0f;

    private final Screen parent;

    // Navigation über ALLE getrackten Blöcke
    private List<Block> tracked = new ArrayList<>();
    private int index = 0;

    /** Aktuelle Spezifikation – Quelle der Wahrheit, kommt aus GlowState. */
    private GlowColorSpec spec = GlowColorSpec.solid(GlowColors.DEFAULT);

    private EditBox hexField;

    /** Panel-Ursprung */
    private int panelX, panelY;

    /** Slider-Index oder -1 */
    private int dragging = -1;

    /** Isometrischer Winkel der Preview (fest, Blickrichtung). */
    private static final float YAW = (float) Math.toRadians(0);
    private static final float PITCH = (float) Math.toRadians(20); // leicht von oben, wie im Spiel
    private static final float ZOOM = 48.0f;

    /** Cache: 3D-Rendering erreichbar? (pro Sitzung geprüft) */
    private static Boolean rotatedBlockSupported = null;

    public GlowSettingsScreen(Screen parent) {
        this(parent, null);
    }

    public GlowSettingsScreen(Screen parent, Block initial) {
        super(Component.translatable("glowblock.gui.settings_title"));
        this.parent = parent;
        this.tracked = new ArrayList<>(GlowState.getTrackedBlocks());
        if (initial != null) {
            int i = tracked.indexOf(initial);
            if (i >= 0) index = i;
        }
        loadSpec();
    }

    private Block current() {
        if (tracked.isEmpty()) return null;
        if (index < 0 || index >= tracked.size()) index = 0;
        return tracked.get(index);
    }

    private void loadSpec() {
        Block b = current();
        spec = (b != null) ? GlowState.getSpec(b).copy() : GlowColorSpec.solid(GlowColors.DEFAULT);
    }

    /** Liste neu ziehen (GUI offen bleiben), Auswahl stabil halten. */
    private void refreshTracked() {
        Block current = current();
        tracked = new ArrayList<>(GlowState.getTrackedBlocks());
        if (current != null) {
            int i = tracked.indexOf(current);
            index = i >= 0 ? i : 0;
        }
        loadSpec();
    }

    // Layout-Anker
    private int boxX, boxY;
    private int colX, colW;
    private int hexY, slidersY, swatchY, togglesY, widthY;

    @Override
    protected void init() {
        refreshTracked();

        // zentrales Panel
        this.panelX = (this.width - PANEL_W) / 2;
        this.panelY = (this.height - PANEL_H) / 2;

        // linke Spalte: Preview
        this.boxX = panelX + 14;
        this.boxY = panelY + 40;

        // rechte Spalte: Hex · RGB-Slider · Breite · Presets · Toggles
        this.colX = panelX + 14 + PREVIEW_W + 12;   // = panelX + 196
        this.colW = PANEL_W - 14 - PREVIEW_W - 12 - 14; // bis rechter Rand, 14 Rand

        int y = panelY + 40;
        this.hexY = y;
        y += 28;
        this.slidersY = y;          // R,G,B je SLIDER_STEP
        y += SLIDER_STEP * 3 + 2;
        this.widthY = y;            // Linienbreite (Slider, gleiche Zeilenhöhe)
        y += SLIDER_STEP + 14;
        this.swatchY = y;           // Presets (+ Regenbogen-Swatch am Ende)
        y += SWATCH + 4;
        this.togglesY = y;          // View | Beam | Fill (3 gleiche Spalten)

        buildWidgets();
    }

    private void rebuild() {
        clearWidgets();
        buildWidgets();
    }

    private void buildWidgets() {
        Block current = current();
        boolean hasTarget = current != null;

        if (hasTarget) {
            // Hex-Feld (rechts daneben die Farb-Vorschau)
            int hexW = 140;
            hexField = new EditBox(this.font, colX, hexY, hexW, 20,
                    Component.translatable("glowblock.gui.hex"));
            hexField.setMaxLength(8);
            if (spec.isRainbow()) {
                hexField.setValue("#RAINBOW");
                hexField.setEditable(false);
            } else {
                hexField.setValue(toHex(spec.getSolidColor()));
                hexField.setResponder(this::onHexChanged);
            }
            addRenderableWidget(hexField);

            // Presets (Farb-Swatches) + ein RAINBOW-Swatch ganz am Ende
            int swBlock = (PRESETS.length + 1) * SWATCH + PRESETS.length * SWATCH_GAP;
            int startX = colX + (colW - swBlock) / 2;
            for (int i = 0; i < PRESETS.length; i++) {
                final int c = PRESETS[i];
                int sx = startX + i * (SWATCH + SWATCH_GAP);
                Button b = Button.builder(Component.literal(" "), btn -> {
                            spec.setSolidColor(c);
                            push();
                            rebuild();
                        })
                        .bounds(sx, swatchY, SWATCH, SWATCH)
                        .build();
                addRenderableWidget(b);
            }
            int rainbowX = startX + PRESETS.length * (SWATCH + SWATCH_GAP);
            Button rainbow = Button.builder(Component.literal(" "), btn -> {
                        spec.setRainbow();
                        push();
                        rebuild();
                    })
                    .bounds(rainbowX, swatchY, SWATCH, SWATCH)
                    .build();
            addRenderableWidget(rainbow);

            // Toggle-Reihe: View | Beam | Fill (gleich breit), jeweils Ein/Aus.
            int segW = (colW - 12) / 3;
            addRenderableWidget(Button
                    .builder(modeLabel("glowblock.gui.view", GlowState.isXrayEnabled()), btn -> { GlowState.setXrayEnabled(!GlowState.isXrayEnabled()); GlowConfig.markDirty(); rebuild(); })
                    .bounds(colX, togglesY, segW, 18).build());
            addRenderableWidget(Button
                    .builder(modeLabel("glowblock.gui.beam", GlowState.isBeamsEnabled()), btn -> { GlowState.setBeamsEnabled(!GlowState.isBeamsEnabled()); GlowConfig.markDirty(); rebuild(); })
                    .bounds(colX + segW + 6, togglesY, segW, 18).build());
            addRenderableWidget(Button
                    .builder(modeLabel("glowblock.gui.fill", GlowState.isFillEnabled()), btn -> { GlowState.setFillEnabled(!GlowState.isFillEnabled()); GlowConfig.markDirty(); rebuild(); })
                    .bounds(colX + 2 * (segW + 6), togglesY, segW, 18).build());
            // Distanz-Fade (eine Zeile darunter, erste Spalte)
            int fadeY = togglesY + 18 + 3;
            addRenderableWidget(Button
                    .builder(modeLabel("glowblock.gui.distance_fade", GlowState.isDistanceFadeEnabled()), btn -> {
                        GlowState.setDistanceFadeEnabled(!GlowState.isDistanceFadeEnabled());
                        GlowConfig.markDirty();
                        rebuild();
                    })
                    .bounds(colX, fadeY, segW, 18).build());

            // Navigation UNTER der Vorschau-Box
            if (tracked.size() > 1) {
                addRenderableWidget(Button.builder(Component.literal("◀"), btn -> {
                    index = (index - 1 + tracked.size()) % tracked.size();
                    loadSpec();
                    rebuild();
                }).bounds(boxX, boxY + PREVIEW_H + 6, 20, 20).build());
                addRenderableWidget(Button.builder(Component.literal("▶"), btn -> {
                    index = (index + 1) % tracked.size();
                    loadSpec();
                    rebuild();
                }).bounds(boxX + PREVIEW_W - 20, boxY + PREVIEW_H + 6, 20, 20).build());
            }
        }

        // Footer (Buttons am Panel-Fuß)
        int footerY = panelY + PANEL_H - 30;
        addRenderableWidget(Button
                .builder(Component.translatable("glowblock.gui.add_block_button"), b -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this)))
                .bounds(panelX + 14, footerY, 70, 20).build());
        Button copy = Button.builder(Component.translatable("glowblock.gui.copy_to"),
                b -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this, copyTarget())))
                .bounds(panelX + 90, footerY, 110, 20).build();
        copy.active = hasTarget;
        addRenderableWidget(copy);
        addRenderableWidget(Button
                .builder(Component.translatable("glowblock.gui.groups"), b -> minecraft.setScreenAndShow(new GlowGroupScreen(this)))
                .bounds(panelX + 206, footerY, 90, 20).build());
        addRenderableWidget(Button
                .builder(Component.translatable("glowblock.gui.done"), b -> minecraft.setScreenAndShow(parent))
                .bounds(panelX + PANEL_W - 94, footerY, 80, 20).build());
    }

    /** Kopier-Ziel: klont die aktuelle Spec auf andere Blöcke. */
    private GlowAddBlockScreen.BlockTarget copyTarget() {
        final GlowColorSpec source = spec.copy();
        return new GlowAddBlockScreen.BlockTarget() {
            public boolean isTracked(Block b) { return GlowState.isTracked(b); }
            public void toggle(Block b) {
                GlowState.addTarget(b, source.copy());
                GlowVision.invalidateQueue();
                GlowConfig.markDirty();
            }
        };
    }

    /** Toggle-Button-Label: Name + Ein/Aus-Wert. */
    private Component modeLabel(String nameKey, boolean on) {
        return Component.translatable("glowblock.gui.toggle",
                I18n.get(nameKey), I18n.get(on ? "glowblock.gui.on" : "glowblock.gui.off"));
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Panel-Hintergrund
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xE0181818);
        g.outline(panelX, panelY, PANEL_W, PANEL_H, 0xFF444444);
        g.fill(panelX + 1, panelY + 1, panelX + PANEL_W - 1, panelY + 2, 0xFF6040B0); // Akzentlinie oben

        // Kopfzeile: Titel links, Zähler rechts
        g.text(this.font, I18n.get("glowblock.gui.settings_title"), panelX + 14, panelY + 11, 0xFFFFFFFF);
        String count = I18n.get("glowblock.gui.blocks_count", tracked.size());
        g.text(this.font, count, panelX + PANEL_W - 14 - this.font.width(count), panelY + 11, 0xFFAAAAAA);
        g.fill(panelX + 8, panelY + 30, panelX + PANEL_W - 8, panelY + 31, 0xFF333333); // Trennlinie

        Block current = current();
        if (current == null) {
            g.centeredText(this.font, Component.translatable("glowblock.gui.no_blocks_tracked"), panelX + PANEL_W / 2, panelY + PANEL_H / 2 - 14, 0xFF888888);
            g.centeredText(this.font, Component.translatable("glowblock.gui.click_add_block"), panelX + PANEL_W / 2, panelY + PANEL_H / 2, 0xFF666666);
            super.extractRenderState(g, mouseX, mouseY, partialTick);
            return;
        }

        // aktuelle Anzeigefarbe (für Slider/Swatch)
        int display = spec.isRainbow() ? spec.previewColor() : spec.getSolidColor();

        drawPreview(g, display, current);

        // Name unter der Preview + ggf. Gruppenzeile darunter
        String name = blockName(current);
        int nameW = this.font.width(name);
        g.text(this.font, name, boxX + (PREVIEW_W - nameW) / 2, boxY + PREVIEW_H + 11, 0xFFDDDDDD);
        GlowGroup group = GlowGroups.groupOf(current);
        if (group != null) {
            String gl = I18n.get("glowblock.gui.in_group", group.getName());
            g.text(this.font, gl, boxX + (PREVIEW_W - this.font.width(gl)) / 2, boxY + PREVIEW_H + 30, 0xFF8899CC);
        }

        // Color-Preview neben dem Hex-Feld (bei Rainbow: animierte Vorschaufarbe)
        int swX = colX + 140 + 6;
        int swW = colW - 140 - 6;
        g.fill(swX, hexY, swX + swW, hexY + 20, display);
        g.outline(swX, hexY, swW, 20, 0xFF444444);

        // Slider (R,G,B in der Farbe + Wert) – im Regenbogen nur Anzeige, nicht ziehbar
        int r = (display >> 16) & 0xFF;
        int g2 = (display >> 8) & 0xFF;
        int b2 = display & 0xFF;
        if (spec.isRainbow()) {
            drawSlider(g, slidersY, r / 255f, 0xFF553333, 0xFF221111, I18n.get("glowblock.gui.slider_label_auto", "R", r));
            drawSlider(g, slidersY + SLIDER_STEP, g2 / 255f, 0xFF335533, 0xFF112211, I18n.get("glowblock.gui.slider_label_auto", "G", g2));
            drawSlider(g, slidersY + SLIDER_STEP * 2, b2 / 255f, 0xFF333355, 0xFF111122, I18n.get("glowblock.gui.slider_label_auto", "B", b2));
        } else {
            drawSlider(g, slidersY, r / 255f, 0xFFAA3333, 0xFF661111, I18n.get("glowblock.gui.slider_label", "R", r));
            drawSlider(g, slidersY + SLIDER_STEP, g2 / 255f, 0xFF33AA33, 0xFF116611, I18n.get("glowblock.gui.slider_label", "G", g2));
            drawSlider(g, slidersY + SLIDER_STEP * 2, b2 / 255f, 0xFF3333AA, 0xFF111166, I18n.get("glowblock.gui.slider_label", "B", b2));
        }

        // Linienbreite (Slider)
        float w = GlowState.getStrokeWidth();
        float wf = (w - MIN_WIDTH) / (MAX_WIDTH - MIN_WIDTH);
        drawSlider(g, widthY, wf, 0xFF6040B0, 0xFF221133, I18n.get("glowblock.gui.width_label", String.format("%.1f", w)));

        // Label über der Preset-Reihe
        g.text(this.font, I18n.get("glowblock.gui.presets"), colX, swatchY - 12, 0xFFAAAAAA);

        // Footer-Trennlinie (Buttons liegen darunter)
        g.fill(panelX + 8, panelY + PANEL_H - 38, panelX + PANEL_W - 8, panelY + PANEL_H - 37, 0xFF333333);

        // Presets als Swatches zeichnen (horizontal, zentriert) – inkl. Auswahl-Ring
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int swBlock = (PRESETS.length + 1) * SWATCH + PRESETS.length * SWATCH_GAP;
        int startX = colX + (colW - swBlock) / 2;
        for (int i = 0; i < PRESETS.length; i++) {
            int c = PRESETS[i];
            int sx = startX + i * (SWATCH + SWATCH_GAP);
            g.fill(sx + 2, swatchY + 2, sx + SWATCH - 2, swatchY + SWATCH - 2, c);
            // Auswahl-Ring (nur bei festem Farbton; der Regenbogen bekommt seinen eigenen Ring)
            if (!spec.isRainbow() && ((spec.getSolidColor() & 0xFFFFFF) == (c & 0xFFFFFF))) {
                g.outline(sx - 1, swatchY - 1, SWATCH + 2, SWATCH + 2, 0xFFFFFFFF);
            }
        }

        // RAINBOW-Swatch am Ende (animierter Regenbogenverlauf)
        int rainbowX = startX + PRESETS.length * (SWATCH + SWATCH_GAP);
        drawRainbowSwatch(g, rainbowX + 2, swatchY + 2, SWATCH - 4, SWATCH - 4);
        if (spec.isRainbow()) {
            g.outline(rainbowX - 1, swatchY - 1, SWATCH + 2, SWATCH + 2, 0xFFFFFFFF);
        }
    }

    /** Die 12 Blockkanten: {Ecke A, Ecke B, angrenzende Seite 1, angrenzende Seite 2}
     *  (Ecken-Bits: Bit0..2 = x,y,z). Dient als Sichtbarkeitsprüfung der Kanten. */
    private static final int[][] EDGES = {
            {0, 1, 2, 4}, {2, 3, 3, 4}, {4, 5, 2, 5}, {6, 7, 3, 5},
            {0, 2, 0, 4}, {1, 3, 1, 4}, {4, 6, 0, 5}, {5, 7, 1, 5},
            {0, 4, 0, 2}, {1, 5, 1, 2}, {2, 6, 0, 3}, {3, 7, 1, 3},
    };

    /** Seiten-Normalen: 0=X−, 1=X+, 2=Y−, 3=Y+, 4=Z−, 5=Z+. */
    private static final float[][] FACE_NORMALS = {
            {-1, 0, 0}, {1, 0, 0}, {0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1},
    };

    /** Isometrische 3D-Vorschau: farbiger Schein, Bodenschatten, optionaler Beam, der Block selbst,
     *  optionale Flächenfüllung und farbige Kanten (nur Kanten mit sichtbarer Seite), die über
     *  ein Pixel-Raster gezeichnet werden. */
    private void drawPreview(GuiGraphicsExtractor g, int color, Block block) {
        final int x0 = boxX, y0 = boxY, x1 = boxX + PREVIEW_W, y1 = boxY + PREVIEW_H;
        g.fill(x0, y0, x1, y1, PREVIEW_BG);

        int cx = x0 + PREVIEW_W / 2;
        int cy = y0 + PREVIEW_H / 2 + 6;

        // Bildschirm-Position + Sichtbarkeit jeder Ecke/Seite
        float[] px = new float[8], py = new float[8];
        for (int i = 0; i < 8; i++) {
            float vx = (i & 1) != 0 ? 0.5f : -0.5f;
            float vy = (i & 2) != 0 ? 0.5f : -0.5f;
            float vz = (i & 4) != 0 ? 0.5f : -0.5f;
            float[] v = rotate(vx, vy, vz, YAW, PITCH);
            px[i] = cx + v[0] * ZOOM;
            py[i] = cy - v[1] * ZOOM;
        }
        boolean[] visible = new boolean[6];
        for (int fi = 0; fi < 6; fi++) {
            float[] n = FACE_NORMALS[fi];
            visible[fi] = rotate(n[0], n[1], n[2], YAW, PITCH)[2] > 0f;
        }

        int rgb = color & 0xFFFFFF;

        // Unterste projizierte Blockkante (für den Bodenschatten)
        float bottom = -Float.MAX_VALUE;
        for (float yy : py) bottom = Math.max(bottom, yy);
        // Farbiger Schein: 14 konzentrische, sehr transparente Ellipsen um die Blockmitte
        for (int i = 0; i < 14; i++) {
            float dx = 70f - i * 4.5f;
            fillEllipse(g, cx, cy, dx, dx * 0.8f, (0x05000000) | rgb, x0, y0, x1, y1);
        }
        // Bodenschatten unter der Blockunterseite
        fillEllipse(g, cx, bottom + 5f, 33.6f, 4.5f, 0x40000000, x0, y0, x1, y1);
        fillEllipse(g, cx, bottom + 5f, 24f, 3f, 0x40000000, x0, y0, x1, y1);

        // Beam von der Oberseite bis zur Oberkante der Vorschau; liegt unter Block/Kanten.
        if (GlowState.isBeamsEnabled()) {
            float[] top = rotate(0f, 0.5f, 0f, YAW, PITCH);
            int tx = Math.round(cx + top[0] * ZOOM);
            int ty = Math.round(cy - top[1] * ZOOM);
            drawBeam(g, tx, ty, y0, rgb, x0, y0, x1, y1);
        }

        // Block-Vorschau: Modell/Texturen, Fallback flaches Item
        drawBlockModel(g, block, cx, cy, px, py, visible, x0, y0, x1, y1);

        // Füllung: gedämpfter Flächen-Tint der sichtbaren Seiten
        if (GlowState.isFillEnabled()) {
            for (int f = 0; f < 6; f++) {
                if (!visible[f]) continue;
                int[] r = faceRect(f, px, py);
                if (r == null) continue;
                fillClipped(g, r[0], r[1], r[0] + r[2], r[1] + r[3], 0x30000000 | rgb, x0, y0, x1, y1);
            }
        }

        // Farbige Kanten (Glow: äußere Aura + Kern), ausschließlich auf sichtbaren Kanten
        int thick = Math.max(1, Math.round(GlowState.getStrokeWidth()));
        int[][] passes = {{thick + 6, 24}, {thick + 3, 56}, {thick, 255}};
        for (int[] pass : passes) {
            boolean[] mask = new boolean[PREVIEW_W * PREVIEW_H];
            for (int[] ed : EDGES) {
                // Kante mit mindestens einer sichtbaren (nach vorn zeigenden) Seite zeichnen
                if (!visible[ed[2]] && !visible[ed[3]]) continue;
                markLine(mask, x0, y0, px[ed[0]], py[ed[0]], px[ed[1]], py[ed[1]], pass[0]);
            }
            fillMask(g, mask, x0, y0, (pass[1] << 24) | rgb);
        }

        g.outline(x0, y0, PREVIEW_W, PREVIEW_H, 0xFF333333);
    }

    /** Beam von der Blockoberseite bis zur Preview-Oberkante: 2px Mitte, 6px leichte Aura. */
    private static void drawBeam(GuiGraphicsExtractor g, int x, int y0, int ty0, int rgb,
                                 int gx0, int gy0, int gx1, int gy1) {
        int len = y0 - ty0;
        if (len <= 0) return;
        int step = 3;                           // Streifenhöhe (Optimierung, nicht pro Pixel)
        for (int yy = y0; yy > ty0; yy -= step) {
            float t = (float) (y0 - yy) / len;  // 0 am Block → 1 am Deckel
            float fade = 1f - t;                // unten kräftig, oben verblasst
            int midA = Math.round(192f * fade); // solide Mitte
            int auraA = Math.round(48f * fade); // sehr leichte Aura
            int syTop = Math.max(yy - step, ty0);
            fillClipped(g, x - 3, syTop, x + 3, yy, (auraA << 24) | rgb, gx0, gy0, gx1, gy1);
            fillClipped(g, x - 1, syTop, x + 1, yy, (midA << 24) | rgb, gx0, gy0, gx1, gy1);
        }
    }

    /** Gefüllte Ellipse (je Scanlinie ein Streifen), geclippt. */
    private static void fillEllipse(GuiGraphicsExtractor g, float ecx, float ecy, float rx, float ry,
                                    int argb, int gx0, int gy0, int gx1, int gy1) {
        if (rx <= 0 || ry <= 0) return;
        int yTop = (int) Math.floor(ecy - ry);
        int yBot = (int) Math.ceil(ecy + ry);
        for (int yy = yTop; yy <= yBot; yy++) {
            float dy = ((yy + 0.5f) - ecy) / ry;
            if (dy <= -1f || dy >= 1f) continue;
            float half = rx * (float) Math.sqrt(1f - dy * dy);
            fillClipped(g, Math.round(ecx - half), yy, Math.round(ecx + half), yy + 1, argb, gx0, gy0, gx1, gy1);
        }
    }

    /** gx1/gy1 exklusiv (Rect-Grenzen des Raster-Overlays). */
    private static void fillClipped(GuiGraphicsExtractor g, int x0, int y0, int x1, int y1, int argb,
                                    int gx0, int gy0, int gx1, int gy1) {
        x0 = Math.max(x0, gx0);
        y0 = Math.max(y0, gy0);
        x1 = Math.min(x1, gx1);
        y1 = Math.min(y1, gy1);
        if (x1 > x0 && y1 > y0) g.fill(x0, y0, x1, y1, argb);
    }

    /** Block-Vorschau: Modell-Sprites, dann Block-Texturen, dann 3D-Rendering, zuletzt flaches Item. */
    private void drawBlockModel(GuiGraphicsExtractor g, Block block, int cx, int cy,
                                float[] px, float[] py, boolean[] visible,
                                int bx0, int by0, int bx1, int by1) {
        // ZUERST die Sprites aus den Modell-Quads.
        if (drawFaceSprites(g, block, px, py, visible)) return;
        // Dann das Block-PNG je sichtbarer Seite.
        if (drawFaceTextures(g, block, px, py, visible)) return;

        float fill = ZOOM * (float) Math.sqrt(2.0); // ~ Projektion der Blockdiagonale
        // Dann echtes 3D (FallingBlock-Render-State); das Ergebnis wird pro Sitzung gemerkt,
        // bei Fehlschlag bleibt nur das flache Item-Rendering.
        if (rotatedBlockSupported == null || rotatedBlockSupported) {
            boolean ok = drawRotatedBlock(g, block, bx0, by0, bx1, by1);
            if (rotatedBlockSupported == null) {
                rotatedBlockSupported = ok;
                if (!ok) GlowBlockMod.LOGGER.info("[GlowBlock] 3D-Blockvorschau nicht verfügbar, nutze flaches Item-Rendering.");
            }
            if (ok) return;
        }
        drawFlatBlock(g, block, cx, cy, fill);
    }

    /** MC-Seitenreihenfolge: 0=X−(West), 1=X+(East), 2=Y−(Down), 3=Y+(Up), 4=Z−(North), 5=Z+(South). */
    private static final Direction[] FACE_DIRS = {
            Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH
    };
    /** Pseudo-Diffuse-Shading je Seite. */
    private static final float[] FACE_SHADE = {0.6f, 0.6f, 0.5f, 1.0f, 0.8f, 0.8f};

    /** Sprite-Blits je sichtbarer Seite: Sprites aus den Modell-Quads, mit Tint und Shading. */
    private boolean drawFaceSprites(GuiGraphicsExtractor g, Block block, float[] px, float[] py, boolean[] visible) {
        try {
            BlockState st = block.defaultBlockState();
            // Nur echte Vollwürfel; alles andere geht an die übrigen Vorschau-Wege.
            if (!st.isSolidRender()) return false;
            Minecraft mc = Minecraft.getInstance();
            Object model;
            try { // Modellzugriff über den Block-Renderer
                model = call(call(mc, "getBlockRenderer"), "getBlockModel", st);
            } catch (Exception absent) { // Fallback über ModelManager/BlockModelShaper
                model = call(call(call(mc, "getModelManager"), "getBlockModelShaper"), "getBlockModel", st);
            }
            List<?> parts = (List<?>) call(model, "collectParts", RandomSource.create(42L));
            if (parts == null || parts.isEmpty()) return previewFailed("Modell ohne Teile"); // leere/unsichtbare Modelle
            Object pipeline = guiPipeline();
            Method blit = null;
            for (Method m : allMethods(g.getClass())) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equals("blitSprite") && p.length == 7
                        && p[1].getSimpleName().equals("TextureAtlasSprite") && p[6] == int.class) {
                    blit = m; break;
                }
            }
            if (blit == null) return previewFailed("blitSprite(Sprite) nicht gefunden");
            blit.setAccessible(true);

            // Zwei-Phasen: erst ALLE Quads sammeln, erst wenn alle ein Sprite
            // liefern zeichnen – verhindert gemischte Darstellung.
            List<Object[]> draws = new ArrayList<>(); // {sprite, x, y, w, h, argb}
            for (int f = 0; f < 6; f++) {
                if (!visible[f]) continue;
                int[] r = faceRect(f, px, py);
                if (r == null) continue;
                List<Object> quads = new ArrayList<>(); // Quads aller Parts in dieser Richtung
                for (Object part : parts) {
                    List<?> fq = (List<?>) call(part, "getQuads", FACE_DIRS[f]);
                    if (fq != null) quads.addAll(fq);
                }
                if (quads.isEmpty()) return previewFailed("keine Quads für " + FACE_DIRS[f]); // nichts gezeichnet → Fallback
                int shade = Math.round(FACE_SHADE[f] * 255f);
                for (Object quad : quads) {
                    Object sprite = findValue(quad, "TextureAtlasSprite");
                    if (sprite == null) return previewFailed("kein Sprite am Quad"); // nichts gezeichnet → Fallback
                    // Tint für Quads mit tintIndex (z. B. Gras/Blätter)
                    int tint = tintColor(mc, st, quad);
                    int tr = ((tint >> 16) & 0xFF) * shade / 255;
                    int tg = ((tint >> 8) & 0xFF) * shade / 255;
                    int tb = (tint & 0xFF) * shade / 255;
                    int argb = 0xFF000000 | (tr << 16) | (tg << 8) | tb;
                    draws.add(new Object[]{sprite, r[0], r[1], r[2], r[3], argb});
                }
            }
            if (draws.isEmpty()) return false; // keine sichtbare Seite
            // ERST jetzt wird gezeichnet – alles-oder-nichts
            for (Object[] d : draws)
                blit.invoke(g, pipeline, d[0], d[1], d[2], d[3], d[4], d[5]);
            return true;
        } catch (Throwable t) {
            return previewFailed("Modell-Weg: " + t);
        }
    }

    /** Block-PNG je sichtbarer Seite (für normale, nicht animierte Würfel). */
    private boolean drawFaceTextures(GuiGraphicsExtractor g, Block block, float[] px, float[] py, boolean[] visible) {
        try {
            BlockState st = block.defaultBlockState();
            // wie oben: nur Vollwürfel
            if (!st.isSolidRender()) return false;
            Minecraft mc = Minecraft.getInstance();
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);

            // RenderPipelines.GUI_TEXTURED (Zwei-Phasen).
            Object pipeline = guiPipeline();
            Method blit = null;
            for (Method m : allMethods(g.getClass())) {
                Class<?>[] p = m.getParameterTypes();
                if (m.getName().equals("blit") && p.length == 13
                        && p[1] == Identifier.class && p[4] == float.class && p[5] == float.class && p[12] == int.class) {
                    blit = m; break;
                }
            }
            if (blit == null) return previewFailed("blit(Identifier) nicht gefunden");
            blit.setAccessible(true);

            List<Object[]> draws = new ArrayList<>(); // {texId, int[]{x,y,w,h}, argb}
            for (int f = 0; f < 6; f++) {
                if (!visible[f]) continue;
                int[] r = faceRect(f, px, py);
                if (r == null) continue;
                // Seite: oben/unten dedizierte Textur, seitlich die Seiten-Variante (sonst Basis)
                String basePath = id.getPath();
                String[] candidates = (f == 3) ? new String[]{basePath + "_top", basePath}
                        : (f == 2) ? new String[]{basePath + "_bottom", basePath}
                        : new String[]{basePath + "_side", basePath};
                Identifier tex = null;
                for (String c : candidates) {
                    Identifier cand = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + c + ".png");
                    Identifier meta = Identifier.fromNamespaceAndPath(id.getNamespace(), "textures/block/" + c + ".png.mcmeta");
                    // nur Texturen ohne .mcmeta (keine Animationen)
                    if (mc.getResourceManager().getResource(cand).isPresent() && mc.getResourceManager().getResource(meta).isEmpty()) {
                        tex = cand; break;
                    }
                }
                if (tex == null) return previewFailed("keine Textur für " + id); // nichts gezeichnet → Fallback
                int shade = Math.round(FACE_SHADE[f] * 255f);
                int argb = 0xFF000000 | (shade << 16) | (shade << 8) | shade;
                draws.add(new Object[]{tex, r, argb});
            }
            if (draws.isEmpty()) return false; // keine sichtbare Seite
            // ERST jetzt wird gezeichnet – alles-oder-nichts
            for (Object[] d : draws) {
                int[] r = (int[]) d[1];
                blit.invoke(g, pipeline, d[0], r[0], r[1], 0f, 0f, r[2], r[3], 16, 16, 16, 16, d[2]);
            }
            return true;
        } catch (Throwable t) {
            return previewFailed("Textur-Weg: " + t);
        }
    }

    /** Projiziertes Bounding-Rect {x,y,w,h} der Seite f (0=X−,1=X+,2=Y−,3=Y+,4=Z−,5=Z+) oder null. */
    private static int[] faceRect(int f, float[] px, float[] py) {
        int axis = f / 2, sign = f % 2; // Seiten-Bit (0=Min, 1=Max) der Achse
        float x0 = Float.MAX_VALUE, x1 = -Float.MAX_VALUE, y0 = Float.MAX_VALUE, y1 = -Float.MAX_VALUE;
        for (int i = 0; i < 8; i++) {
            if (((i >> axis) & 1) != sign) continue; // nur die 4 Ecken dieser Seite
            x0 = Math.min(x0, px[i]); x1 = Math.max(x1, px[i]);
            y0 = Math.min(y0, py[i]); y1 = Math.max(y1, py[i]);
        }
        int xr = Math.round(x0), yr = Math.round(y0);
        int wr = Math.round(x1) - xr, hr = Math.round(y1) - yr;
        return (wr > 0 && hr > 0) ? new int[]{xr, yr, wr, hr} : null;
    }

    /** Pipeline GUI_TEXTURED (per Reflection). */
    private static Object guiPipeline() throws Exception {
        return Class.forName("net.minecraft.client.renderer.RenderPipelines")
                .getField("GUI_TEXTURED").get(null);
    }

    // Dedupe: dieselbe Ursache nur EINMAL pro Sitzung loggen (nicht pro Frame!),
    // sonst flutet der Fallback-Weg latest.log. Der Returnwert bleibt false → Fallback bleibt aktiv.
    private static final Set<String> LOGGED_PREVIEW_FAILURES = new HashSet<>();
    private static boolean previewFailed(String reason) {
        if (LOGGED_PREVIEW_FAILURES.add(reason)) {
            GlowBlockMod.LOGGER.info("[GlowBlock] Flache Blockvorschau: {}", reason);
        }
        return false;
    }

    /** ALLE Methoden inkl. nicht-public (getMethods liefert nur öffentliche). */
    private static List<Method> allMethods(Class<?> c) {
        List<Method> out = new ArrayList<>(List.of(c.getMethods()));
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            out.addAll(List.of(k.getDeclaredMethods()));
        }
        return out;
    }

    /** Blockfarbe für tintIndex-Quads (Gras/Blätter/Wasser); sonst Weiß (kein Tint). */
    private static int tintColor(Minecraft mc, BlockState st, Object quad) {
        try {
            Object idx = findValue(quad, "tintIndex"); // Record-Feld
            if (idx instanceof Integer ti && ti >= 0) {
                Object bc = call(mc, "getBlockColors");
                for (Method m : bc.getClass().getMethods()) {
                    if (m.getName().equals("getColor") && m.getParameterCount() == 4) {
                        m.setAccessible(true);
                        return (int) m.invoke(bc, st, null, null, ti);
                    }
                }
            }
        } catch (Throwable ignored) {}
        return 0xFFFFFF;
    }

    /** Erste passende Methode aufrufen (auch nicht-öffentliche und aus Superklassen). */
    private static Object call(Object target, String name, Object... params) throws Exception {
        for (Method m : allMethods(target.getClass())) {
            if (!m.getName().equals(name) || m.getParameterCount() != params.length) continue;
            Class<?>[] pt = m.getParameterTypes();
            boolean ok = true;
            for (int i = 0; i < params.length; i++) {
                if (params[i] != null && !pt[i].isInstance(params[i])) { ok = false; break; }
            }
            if (!ok) continue;
            m.setAccessible(true); // Zugriff erzwingen
            return m.invoke(target, params);
        }
        throw new NoSuchMethodException(name);
    }

    /** Wert über Methodenname oder einfachen Rückgabetyp-Namen finden (parameterlose Methoden).
     *  Ohne direkten Treffer werden die Accessoren referenzierter net.minecraft-Objekte geprüft. */
    private static Object findValue(Object target, String key) throws Exception {
        // 1) Treffer direkt am Objekt selbst
        Object nested = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class) continue;
            Class<?> rt = m.getReturnType();
            if (!m.getName().equals(key) && !rt.getSimpleName().equals(key)) continue;
            m.setAccessible(true);
            return m.invoke(target);
        }
        // 2) kein Treffer → referenzierte Objekte durchsuchen (eine Ebene tief)
        for (Method m : target.getClass().getMethods()) {
            if (m.getParameterCount() != 0 || m.getDeclaringClass() == Object.class || m.getReturnType().isPrimitive()) continue;
            if (!m.getReturnType().getName().startsWith("net.minecraft")) continue;
            m.setAccessible(true);
            nested = m.invoke(target);
            if (nested == null) continue;
            for (Method n : nested.getClass().getMethods()) {
                if (n.getParameterCount() != 0 || n.getDeclaringClass() == Object.class) continue;
                if (n.getName().equals(key) || n.getReturnType().getSimpleName().equals(key)) {
                    n.setAccessible(true);
                    return n.invoke(nested);
                }
            }
        }
        return null;
    }

    /** Fallback: flaches Item-Rendering, mittig skaliert. */
    private void drawFlatBlock(GuiGraphicsExtractor g, Block block, int cx, int cy, float fill) {
        try {
            ItemStack stack = new ItemStack(block);
            if (stack.isEmpty()) return;
            int scale = Math.max(1, Math.round(fill / 16f));
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, cy);
            pose.scale(scale, scale);
            g.item(stack, -8, -8);
            pose.popMatrix();
        } catch (Exception ignored) {
        }
    }

    /** 3D-Block über FallingBlockRenderState/MovingBlockRenderState. */
    private boolean drawRotatedBlock(GuiGraphicsExtractor g, Block block,
                                     int bx0, int by0, int bx1, int by1) {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return false;

            Class<?> stClz = Class.forName("net.minecraft.client.renderer.entity.state.FallingBlockRenderState");
            Object state = stClz.getConstructor().newInstance();

            Field movingField = null;
            for (Field f : stClz.getFields()) {
                if (f.getType().getSimpleName().contains("MovingBlockRenderState")) { movingField = f; break; }
            }
            if (movingField == null) return false;

            Object moving = movingField.get(state);
            if (moving == null) {
                movingField.set(state, movingField.getType().getConstructor().newInstance());
                moving = movingField.get(state);
            }

            boolean blockStateSet = false;
            for (Field f : moving.getClass().getFields()) {
                Class<?> t = f.getType();
                if (t == BlockState.class) { f.set(moving, block.defaultBlockState()); blockStateSet = true; }
                else if (t == BlockPos.class) f.set(moving, BlockPos.ZERO);
                else if (t.isAssignableFrom(mc.level.getClass())) f.set(moving, mc.level);
            }
            if (!blockStateSet) return false;

            setField(state, "lightCoords", 0x00F000F0);
            setField(state, "entityType", BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.tryParse("minecraft:falling_block")));
            setField(state, "partialTick", 0f);
            setField(state, "ageInTicks", 0f);
            setField(state, "boundingBoxWidth", 1.0f);
            setField(state, "boundingBoxHeight", 1.0f);
            setField(state, "shadowRadius", 0f);

            // Rotation wie in der Vorschau (Pitch/Yaw)
            Quaternionf quat = new Quaternionf()
                    .rotateZ((float) Math.PI)
                    .rotateX(-PITCH)
                    .rotateY(YAW);

            Method entityMethod = null;
            for (Method m : g.getClass().getMethods()) {
                if (m.getName().equals("entity") && m.getParameterCount() == 9) {
                    entityMethod = m; break;
                }
            }
            if (entityMethod == null) return false;
            entityMethod.invoke(g, state, ZOOM, new Vector3f(0f, -0.5f, 0f), quat,
                    null, bx0, by0, bx1, by1);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void setField(Object target, String name, Object value) {
        try {
            Field f = target.getClass().getField(name);
            f.set(target, value);
        } catch (Throwable ignored) {}
    }

    // ======= Vorschau: 3D-Rotation + Linienraster
    /** Dreht (x,y,z) um Y (yaw) und X (pitch). Rückgabe {xCam, yUp, zDepth(größer = näher)}. */
    private static float[] rotate(float x, float y, float z, float yaw, float pitch) {
        float cy = (float) Math.cos(yaw), sy = (float) Math.sin(yaw);
        float cp = (float) Math.cos(pitch), sp = (float) Math.sin(pitch);
        float x1 = x * cy + z * sy;          // Y-Rotation
        float z1 = -x * sy + z * cy;
        float y2 = y * cp - z1 * sp;         // X-Rotation
        float z2 = y * sp + z1 * cp;
        return new float[]{x1, y2, z2};
    }

    /** Markiert alle Pixel einer dicken Linie im Bitmuster (lokales Raster, ox/oy = Vorschau-Ursprung). */
    private static void markLine(boolean[] mask, int ox, int oy, float fx0, float fy0, float fx1, float fy1, int thick) {
        int x0 = Math.round(fx0), y0 = Math.round(fy0), x1 = Math.round(fx1), y1 = Math.round(fy1);
        int half = thick / 2;
        if (x0 == x1 || y0 == y1) { // axial → ein Rechteck
            markRect(mask, ox, oy, Math.min(x0, x1) - half, Math.min(y0, y1) - half,
                    Math.max(x0, x1) - half + thick, Math.max(y0, y1) - half + thick);
            return;
        }
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
        int err = dx - dy, guard = 0;
        while (guard++ < 4096) {
            markRect(mask, ox, oy, x0 - half, y0 - half, x0 - half + thick, y0 - half + thick);
            if (x0 == x1 && y0 == y1) break;
            int e2 = err << 1;
            if (e2 > -dy) { err -= dy; x0 += sx; }
            if (e2 < dx) { err += dx; y0 += sy; }
        }
    }

    /** Setzt ein dickes Pixel-Rechteck im Bitmuster (geclippt aufs Vorschau-Rechteck). */
    private static void markRect(boolean[] mask, int ox, int oy, int x0, int y0, int x1, int y1) {
        x0 = Math.max(x0 - ox, 0); y0 = Math.max(y0 - oy, 0);
        x1 = Math.min(x1 - ox, PREVIEW_W); y1 = Math.min(y1 - oy, PREVIEW_H);
        for (int yy = y0; yy < y1; yy++)
            for (int xx = x0; xx < x1; xx++)
                mask[yy * PREVIEW_W + xx] = true;
    }

    /** Zeichnet das Bitmuster als horizontale Spans (wenige fill-Aufrufe, Linienbreite gleich). */
    private static void fillMask(GuiGraphicsExtractor g, boolean[] mask, int ox, int oy, int argb) {
        for (int yy = 0; yy < PREVIEW_H; yy++) {
            int base = yy * PREVIEW_W;
            int xx = 0;
            while (xx < PREVIEW_W) {
                if (!mask[base + xx]) { xx++; continue; }
                int xs = xx;
                while (xx < PREVIEW_W && mask[base + xx]) xx++;
                g.fill(ox + xs, oy + yy, ox + xx, oy + yy + 1, argb);
            }
        }
    }

    /** Monotone-Chain-Konvexhülle; liefert die Punktindizes der Hülle (leer bei zu wenigen Punkten). */
    private static int[] convexHull(float[] xs, float[] ys) {
        Integer[] idx = new Integer[xs.length];
        for (int i = 0; i < idx.length; i++) idx[i] = i;
        Arrays.sort(idx, (a, b) ->
                xs[a] != xs[b] ? Float.compare(xs[a], xs[b]) : Float.compare(ys[a], ys[b]));
        int n = idx.length, k = 0;
        int[] hull = new int[2 * n];
        for (int i = 0; i < n; i++) {               // unterer Zug
            while (k >= 2 && cross(xs, ys, hull[k - 2], hull[k - 1], idx[i]) <= 0) k--;
            hull[k++] = idx[i];
        }
        for (int i = n - 2, t = k + 1; i >= 0; i--) { // oberer Zug
            while (k >= t && cross(xs, ys, hull[k - 2], hull[k - 1], idx[i]) <= 0) k--;
            hull[k++] = idx[i];
        }
        int[] out = new int[Math.max(0, k - 1)];     // letzter Punkt = Wiederholung des ersten
        System.arraycopy(hull, 0, out, 0, out.length);
        return out;
    }

    /** Kreuzprodukt (o→a)×(o→b): >0 ⇒ im Uhrzeigersinn am Schirm. */
    private static float cross(float[] xs, float[] ys, int o, int a, int b) {
        return (xs[a] - xs[o]) * (ys[b] - ys[o]) - (ys[a] - ys[o]) * (xs[b] - xs[o]);
    }

    /** Zeilenweise Scanline-Füllung eines konvexen Polygons (geclippt auf ein Rect). */
    private static void fillPolygon(GuiGraphicsExtractor g, float[] xs, float[] ys, int[] poly,
                                    int argb, int gx0, int gy0, int gx1, int gy1) {
        if (poly.length < 3) return;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i : poly) { minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]); }
        int y0 = Math.max((int) Math.floor(minY), gy0);
        int y1 = Math.min((int) Math.ceil(maxY), gy1);
        for (int yy = y0; yy < y1; yy++) {
            float sy = yy + 0.5f;                 // Zeilenmitte
            float lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (int i = 0; i < poly.length; i++) {
                int ai = poly[i], bi = poly[(i + 1) % poly.length];
                float ay = ys[ai], by = ys[bi];
                // Kante schneidet die Scanzeile? (Halb-offen → Ecken zählen einmal)
                if ((sy < ay && sy < by) || (sy >= ay && sy >= by)) continue;
                float t = (sy - ay) / (by - ay);
                float sx = xs[ai] + t * (xs[bi] - xs[ai]);
                lo = Math.min(lo, sx); hi = Math.max(hi, sx);
            }
            if (hi <= lo) continue;
            int xa = Math.max(Math.round(lo), gx0), xb = Math.min(Math.round(hi), gx1);
            if (xb > xa) g.fill(xa, yy, xb, yy + 1, argb);
        }
    }

    /** Animiertes RAINBOW-Vorschau-Swatch (horizontaler Regenbogenverlauf, langsam scrollend). */
    private void drawRainbowSwatch(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        // scrollt alle ~4s einmal durch den Farbkreis
        float offset = (System.currentTimeMillis() % 4000L) / 4000f;
        for (int i = 0; i < w; i++) {
            float hue = ((float) i / w + offset) % 1f;
            g.fill(x + i, y, x + i + 1, y + h, 0xFF000000 | hsvToRgb(hue));
        }
    }

    /** Standard-HSV (S=V=1) → RGB-Hue 0..1. */
    private static int hsvToRgb(float h) {
        int i = (int) Math.floor(h * 6f);
        float f = h * 6f - i;
        float v = 1f, p = 0f, q = 1f - f, t = f;
        float r, gg, b;
        switch (Math.floorMod(i, 6)) {
            case 0:  r = v; gg = t; b = p; break;
            case 1:  r = q; gg = v; b = p; break;
            case 2:  r = p; gg = v; b = t; break;
            case 3:  r = p; gg = q; b = v; break;
            case 4:  r = t; gg = p; b = v; break;
            default: r = v; gg = p; b = q; break;
        }
        int ri = Math.round(r * 255f), gi = Math.round(gg * 255f), bi = Math.round(b * 255f);
        return (ri << 16) | (gi << 8) | bi;
    }
    private void drawSlider(GuiGraphicsExtractor g, int y, float f, int fillColor, int trackColor, String label) {
        f = Mth.clamp(f, 0f, 1f);
        g.fill(colX, y, colX + colW, y + SLIDER_H, trackColor);
        g.outline(colX, y, colW, SLIDER_H, 0xFF222222);
        int fillW = (int) (f * (colW - HANDLE_W));
        if (fillW > 0) g.fill(colX + 1, y + 1, colX + 1 + fillW, y + SLIDER_H - 1, fillColor);
        int hx = colX + (int) (f * (colW - HANDLE_W));
        g.fill(hx, y, hx + HANDLE_W, y + SLIDER_H, 0xFFCCCCCC);
        g.outline(hx, y, HANDLE_W, SLIDER_H, 0xFF888888);
        g.centeredText(this.font, Component.literal(label), colX + colW / 2, y + 5, 0xFFFFFFFF);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent ev, boolean doubleClick) {
        if (GlowConfigScreen.isLeftClick(ev) && current() != null) {
            double mx = ev.x(), my = ev.y();
            // Klickbereich: volle Slider-Breite
            if (mx >= colX && mx <= colX + colW) {
                if (!spec.isRainbow()) { // im Regenbogen sind R/G/B nicht editierbar
                    for (int i = 0; i < 3; i++) {
                        int y = slidersY + i * SLIDER_STEP;
                        if (my >= y && my <= y + SLIDER_H) { dragging = i; updateRgbFromMouse(mx); return true; }
                    }
                }
                if (my >= widthY && my <= widthY + SLIDER_H) { dragging = 3; updateWidthFromMouse(mx); return true; }
            }
        }
        return super.mouseClicked(ev, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent ev, double dx, double dy) {
        if (dragging >= 0 && dragging <= 2) { updateRgbFromMouse(ev.x()); return true; }
        if (dragging == 3) { updateWidthFromMouse(ev.x()); return true; }
        return super.mouseDragged(ev, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent ev) {
        if (dragging >= 0) { dragging = -1; return true; }
        return super.mouseReleased(ev);
    }

    /** R/G/B-Slider setzen eine feste Farbe; im Regenbogen ohne Wirkung. */
    private void updateRgbFromMouse(double mx) {
        if (spec.isRainbow()) return; // Regenbogen blockiert die manuelle Farbwahl
        float f = Mth.clamp((float) ((mx - colX) / colW), 0f, 1f);
        int val = Math.round(f * 255f);
        int cur = spec.getSolidColor();
        int r = (cur >> 16) & 0xFF, g2 = (cur >> 8) & 0xFF, b = cur & 0xFF;
        switch (dragging) {
            case 0 -> r = val;
            case 1 -> g2 = val;
            case 2 -> b = val;
            default -> { }
        }
        int color = 0xFF000000 | (r << 16) | (g2 << 8) | b;
        spec.setSolidColor(color);
        if (hexField != null) hexField.setValue(toHex(color));
        push();
    }

    /** Linienbreite 0.5–8.0, in 0.1er-Schritten gerastet, speichern. */
    private void updateWidthFromMouse(double mx) {
        float f = Mth.clamp((float) ((mx - colX) / colW), 0f, 1f);
        float w = MIN_WIDTH + f * (MAX_WIDTH - MIN_WIDTH);
        GlowState.setStrokeWidth(Math.round(w * 10f) / 10f); // auf 0.1 runden
        GlowConfig.markDirty();
    }

    private void onHexChanged(String text) {
        if (spec.isRainbow()) return; // im Regenbogen kein Hex-Wert
        String h = text.startsWith("#") ? text.substring(1) : text;
        if (h.length() == 6) {
            try {
                spec.setSolidColor(0xFF000000 | Integer.parseUnsignedInt(h, 16));
                push();
            } catch (NumberFormatException ignored) {}
        }
    }

    /** Änderung zurückschreiben: Gruppe hat Vorrang, sonst Einzel-Override. */
    private void push() {
        Block current = current();
        if (current == null) return;
        GlowGroup group = GlowGroups.groupOf(current);
        if (group != null) group.setSpec(spec.copy());
        else GlowState.addTarget(current, spec.copy());
        GlowConfig.markDirty();
    }

    private String blockName(Block b) {
        try {
            String s = b.getName().getString();
            if (s != null && !s.isEmpty()) return s;
        } catch (Exception ignored) {
        }
        Identifier id = BuiltInRegistries.BLOCK.getKey(b);
        return id != null ? id.getPath() : "?";
    }

    private String toHex(int argb) {
        return String.format("#%02X%02X%02X", (argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
    }

    @Override
    public void onClose() {
        push();
        GlowConfig.markDirty(); // safety-net bei normalem Schließen
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false; // reines Spielmenü: Spielwelt pausiert NICHT
    }
}
