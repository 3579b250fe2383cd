/*
 * Shows the blocks held by GlowState as a scrollable list of at most six rows, each with an item
 * icon, a colour swatch and a name, and lets the user recolour or remove a block, clear all, or
 * open the preset and add-block screens. The list is a copied snapshot that, together with
 * scrollOffset, decides which rows get buttons and which get drawn. Every change to the tracked
 * set or the offset refreshes the snapshot where needed and rebuilds all widgets. init must set
 * the panel bounds before buildWidgets runs, because every button position is derived from them.
 */
package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Hauptkonfigurationsscreen für GlowBlock.
 * Zeigt eine Liste aller getrackten Blöcke mit Farbvorschau.
 * Jeder Eintrag hat einen "Farbe"-Button, der {@link GlowColorScreen} öffnet.
 */
public class GlowConfigScreen extends Screen {

    /**
     * Six 36-pixel rows fill 216 pixels below the list top at panelY + 40, ending at panelY + 256,
     * just above the bottom separator at panelY + 258.
     */
    private static final int ROW_HEIGHT = 36;
    private static final int VISIBLE_ROWS = 6;

    private int scrollOffset = 0;
    /**
     * Copy of GlowState's tracked blocks, so row indices stay stable until refreshTrackedList runs
     * again.
     */
    private List<Block> trackedList = new ArrayList<>();

    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;

    /** Screen that Fertig returns to; null returns to the game. */
    private final Screen parent;

    /**
     * Without a parent, Fertig calls setScreenAndShow with null, which goes back to the game.
     */
    public GlowConfigScreen() {
        this(null);
    }

    public GlowConfigScreen(Screen parent) {
        super(Component.literal("GlowBlock"));
        this.parent = parent;
    }

    /** Only the left mouse button counts as a click on the GlowBlock screens. */
    static boolean isLeftClick(MouseButtonEvent event) {
        return event.button() == 0;
    }

    /** Swatch of the spec's shown colour (rainbow animates) with a frame. */
    static void drawSpecSwatch(GuiGraphicsExtractor gfx, int x, int y, int w, int h, GlowColorSpec spec) {
        gfx.fill(x, y, x + w, y + h, spec.previewColor());
        gfx.outline(x, y, w, h, 0xFF333333);
    }

    /** Empty for a solid colour, a short tag for rainbow. */
    static String modeTag(GlowColorSpec spec) {
        return spec.isRainbow() ? I18n.get("glowblock.gui.rainbow_tag") : "";
    }

    @Override
    protected void init() {
        refreshTrackedList();
        panelW = 420;
        panelH = 300;
        // Centres the fixed 420 by 300 panel, e.g. a 854-wide screen gives panelX = (854 - 420) /
        // 2 = 217.
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;
        buildWidgets();
    }

    private void refreshTrackedList() {
        trackedList = new ArrayList<>(GlowState.getTrackedBlocks());
    }

    /**
     * Clears and recreates every widget, because the row buttons capture their Block and position
     * at creation and go stale after scrolling or a list change.
     */
    private void buildWidgets() {
        this.clearWidgets();

        int listTop = panelY + 40;

        // Scroll-Begrenzung
        int maxScroll = Math.max(0, trackedList.size() - VISIBLE_ROWS);
        // Clamps the offset after the list shrinks, e.g. 10 blocks allow offsets 0 to 4, and
        // deleting down to 7 pulls an offset of 4 back to 1.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < trackedList.size(); i++) {
            Block block = trackedList.get(i + scrollOffset);

            // The extra 8 pixels place the 20-pixel buttons inside the 36-pixel row that
            // extractRenderState draws without this offset.
            int rowY = listTop + i * ROW_HEIGHT + 8;

            // "Farbe"-Button → öffnet GlowColorScreen
            this.addRenderableWidget(Button.builder(Component.literal("Farbe"), btn -> {
                // The chosen colour is written back through addTarget for the same block and saved
                // at once, and GlowColorScreen gets this screen so it can return here.
                minecraft.setScreenAndShow(new GlowColorScreen(this, block, GlowState.getSpec(block), newColor -> {
                    GlowState.addTarget(block, newColor);
                    GlowConfig.saveNow();
                }));
            }).bounds(panelX + panelW - 120, rowY, 70, 20).build());

            // "×"-Button → Block entfernen
            this.addRenderableWidget(Button.builder(Component.literal("×"), btn -> {
                // The vision queue is invalidated and the config saved before the snapshot is
                // refreshed and rows rebuilt, since the following rows move up one slot.
                GlowState.removeTarget(block);
                GlowVision.invalidateQueue();
                GlowConfig.saveNow();
                refreshTrackedList();
                buildWidgets();
            }).bounds(panelX + panelW - 44, rowY, 20, 20).build());
        }

        // Untere Buttons
        int btnY = panelY + panelH - 32;

        this.addRenderableWidget(Button.builder(Component.literal("Alle löschen"), btn -> {
            // Same sequence as a single removal, but for the whole tracked set.
            GlowState.reset();
            GlowVision.invalidateQueue();
            GlowConfig.saveNow();
            refreshTrackedList();
            buildWidgets();
        }).bounds(panelX + 16, btnY, 90, 20).build());

        // Presets öffnen — übergibt this für Rückkehr
        this.addRenderableWidget(Button.builder(Component.literal("Presets"),
                btn -> minecraft.setScreenAndShow(new GlowPresetListScreen(this))
        ).bounds(panelX + 112, btnY, 60, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("+ Block"),
                btn -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this))
        ).bounds(panelX + panelW / 2 + 10, btnY, 70, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal("Fertig"), btn -> minecraft.setScreenAndShow(parent))
                .bounds(panelX + panelW - 96, btnY, 80, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // Must match the list top used in buildWidgets so drawn rows and their buttons line up.
        int listTop = panelY + 40;

        // Panel-Hintergrund
        gfx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, panelW, panelH, 0xFF444444);

        // Titel
        gfx.text(font, "GlowBlock", panelX + 16, panelY + 12, 0xFFFFFFFF);

        // Anzahl-Badge
        String countText = trackedList.size() + " Blöcke";
        int countW = font.width(countText);
        gfx.text(font, countText, panelX + panelW - 16 - countW, panelY + 12, 0xFFAAAAAA);

        // Trennlinie
        gfx.fill(panelX + 8, panelY + 30, panelX + panelW - 8, panelY + 31, 0xFF333333);

        if (trackedList.isEmpty()) {
            int cy = panelY + panelH / 2 - 16;
            gfx.centeredText(font, Component.literal("Keine Blöcke getrackt."),
                    this.width / 2, cy, 0xFF888888);
            gfx.centeredText(font, Component.literal("Klicke \"+ Block\" um Blöcke hinzuzufügen."),
                    this.width / 2, cy + 16, 0xFF666666);
        } else {
            for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < trackedList.size(); i++) {
                Block block = trackedList.get(i + scrollOffset);
                int rowY = listTop + i * ROW_HEIGHT;

                // Alternates two translucent white shades by visible row index, so the striping
                // stays fixed on screen while scrolling.
                int rowBg = (i % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
                gfx.fill(panelX + 8, rowY, panelX + panelW - 8, rowY + ROW_HEIGHT - 2, rowBg);

                int sqX = panelX + 44;
                int sqY = rowY + 10;
                drawSpecSwatch(gfx, sqX, sqY, 18, 18, GlowState.getSpec(block));

                String name;
                // If the display name throws, the row falls back to the registry path, or "?" when
                // the block has no key.
                try {
                    name = block.getName().getString();
                } catch (Exception e) {
                    Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                    name = id != null ? id.getPath() : "?";
                }
                gfx.text(font, name, panelX + 72, rowY + 13, 0xFFDDDDDD);
            }
        }

        // Trennlinie über den unteren Buttons
        int sepY = panelY + panelH - 42;
        gfx.fill(panelX + 8, sepY, panelX + panelW - 8, sepY + 1, 0xFF333333);

        // Widgets are drawn here, after the panel and rows, so the panel stays behind the buttons;
        // the icons below are drawn after them.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Block-Icons
        if (!trackedList.isEmpty()) {
            for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < trackedList.size(); i++) {
                Block block = trackedList.get(i + scrollOffset);
                int rowY = listTop + i * ROW_HEIGHT;
                int iconX = panelX + 18;
                int iconY = rowY + 9;
                try {
                    // A block that cannot produce an item stack or icon simply shows no icon in
                    // its row.
                    ItemStack stack = new ItemStack(block);
                    gfx.item(stack, iconX, iconY);
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, trackedList.size() - VISIBLE_ROWS);
        // Wheel up (positive scrollY) lowers the offset, e.g. offset 2 and scrollY 0.5 gives 1.5,
        // clamped and then truncated to 1.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        buildWidgets();
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while this screen is open.
        return false;
    }
}
