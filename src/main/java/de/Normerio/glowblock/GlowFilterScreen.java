/*
 * Client screen that lists the blocks currently filtered out, one row per block with a remove
 * button, showing eight rows at a time and scrolled by the mouse wheel. Each change goes through
 * GlowBlockFilter and then GlowConfig.markDirty, so the debounced save persists it. This covers
 * removing a row, resetting to defaults and toggling in the add-block screen. After every change
 * or scroll, widgets are rebuilt from the current list and scroll offset, because each remove
 * button holds the block of its row. The add-block screen is reused with a target whose "tracked"
 * state means filtered out.
 */
package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class GlowFilterScreen extends Screen {
    private static final int PANEL_W = 420;
    private static final int ROW_HEIGHT = 24;
    private static final int VISIBLE_ROWS = 8;
    /**
     * Vertical offset of the first row from the panel top, which leaves room for the title, the
     * divider and the hint line.
     */
    private static final int LIST_TOP = 52;

    /** BlockTarget semantics inverted: "tracked" = filtered out. */
    private static final GlowAddBlockScreen.BlockTarget FILTER_TARGET = new GlowAddBlockScreen.BlockTarget() {
        @Override
        public boolean isTracked(Block block) {
            return GlowBlockFilter.isCommon(block);
        }

        @Override
        public void toggle(Block block) {
            GlowBlockFilter.toggle(block);
            // Changes made in the add screen reach this screen's list when init re-reads it.
            GlowConfig.markDirty();
        }
    };

    private final Screen parent;
    private int panelX, panelY, panelH;
    private int scrollOffset = 0;
    /**
     * A snapshot, not a live view; it is refreshed in init and after each change made on this
     * screen.
     */
    private List<Block> filtered = new ArrayList<>();

    public GlowFilterScreen(Screen parent) {
        super(Component.translatable("glowblock.gui.filter"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // 52 + 8 rows × 24 = 244, which leaves room for the separator at 246 and the footer
        // buttons at 256.
        panelH = 288;
        // The panel is centred; on windows narrower than 420 pixels, panelX becomes negative.
        panelX = (width - PANEL_W) / 2;
        panelY = (height - panelH) / 2;
        filtered = GlowBlockFilter.listFiltered();
        buildWidgets();
    }

    private void buildWidgets() {
        // Clearing first keeps each rebuild from stacking new buttons on top of the old ones.
        clearWidgets();
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Clamped because the list may have shrunk. For example, with 10 blocks at offset 2,
        // removing one gives a maximum of 1, so the offset becomes 1.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        // Remove button per visible row
        int listTop = panelY + LIST_TOP;
        for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < filtered.size(); i++) {
            final Block block = filtered.get(i + scrollOffset);
            // The +1 places the 20-pixel button inside the 22-pixel row background drawn in
            // extractRenderState.
            int rowY = listTop + i * ROW_HEIGHT + 1;
            addRenderableWidget(Button.builder(Component.literal("×"), btn -> {
                GlowBlockFilter.setFiltered(block, false);
                GlowConfig.markDirty();
                // The list is re-read before rebuilding so that the rows and each button's
                // captured block move up after the removal.
                filtered = GlowBlockFilter.listFiltered();
                buildWidgets();
            }).bounds(panelX + PANEL_W - 44, rowY, 20, 20).build());
        }

        // Footer buttons
        int btnY = panelY + panelH - 32;
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.add_block_button"),
                btn -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this, FILTER_TARGET))
        ).bounds(panelX + 16, btnY, 70, 20).build());

        Button reset = Button.builder(Component.translatable("glowblock.gui.filter_reset"), btn -> {
            GlowBlockFilter.resetToDefaults();
            GlowConfig.markDirty();
            filtered = GlowBlockFilter.listFiltered();
            buildWidgets();
        }).bounds(panelX + 92, btnY, 100, 20).build();
        // Disabled when there are no overrides, since reset would change nothing.
        reset.active = GlowBlockFilter.hasOverrides();
        addRenderableWidget(reset);

        addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.done"),
                btn -> minecraft.setScreenAndShow(parent)).bounds(panelX + PANEL_W - 96, btnY, 80, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // Panel backgrounds and text are drawn before super, so the widgets appear on top of them.
        gfx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, PANEL_W, panelH, 0xFF444444);

        gfx.text(font, I18n.get("glowblock.gui.filter"), panelX + 16, panelY + 12, 0xFFFFFFFF);
        String count = I18n.get("glowblock.gui.filtered_count", filtered.size());
        gfx.text(font, count, panelX + PANEL_W - 16 - font.width(count), panelY + 12, 0xFFAAAAAA);

        gfx.fill(panelX + 8, panelY + 30, panelX + PANEL_W - 8, panelY + 31, 0xFF333333);
        gfx.text(font, I18n.get("glowblock.gui.filter_hint"), panelX + 16, panelY + 38, 0xFF999999);

        int listTop = panelY + LIST_TOP;
        if (filtered.isEmpty()) {
            gfx.centeredText(font, Component.translatable("glowblock.gui.no_filtered"),
                    panelX + PANEL_W / 2, listTop + VISIBLE_ROWS * ROW_HEIGHT / 2 - 4, 0xFF888888);
        }

        for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < filtered.size(); i++) {
            Block block = filtered.get(i + scrollOffset);
            int rowY = listTop + i * ROW_HEIGHT;
            // Alternating translucent stripes separate neighbouring rows.
            int rowBg = (i % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
            gfx.fill(panelX + 8, rowY, panelX + PANEL_W - 8, rowY + ROW_HEIGHT - 2, rowBg);
            gfx.text(font, GlowBlockFilter.displayName(block), panelX + 40, rowY + 6, 0xFFDDDDDD);
        }

        int sepY = panelY + panelH - 42;
        gfx.fill(panelX + 8, sepY, panelX + PANEL_W - 8, sepY + 1, 0xFF333333);

        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Item icons over the rows (after super so they render above)
        for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < filtered.size(); i++) {
            Block block = filtered.get(i + scrollOffset);
            int rowY = listTop + i * ROW_HEIGHT;
            try {
                // An exception from one block's icon is swallowed, so the remaining icons are
                // still drawn.
                gfx.item(new ItemStack(block), panelX + 16, rowY + 3);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, filtered.size() - VISIBLE_ROWS);
        // Scrolling up (positive scrollY) lowers the offset; the result is clamped to 0..maxScroll
        // and then truncated. For example, offset 0 with scrollY -0.5 gives 0.5, which becomes 0.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        // Rebuilding moves the remove buttons to the rows now visible.
        buildWidgets();
        return true;
    }

    @Override
    public void onClose() {
        // Escape returns to the parent screen instead of closing all menus.
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }
}
