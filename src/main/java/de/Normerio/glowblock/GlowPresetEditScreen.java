/*
 * Edits a single preset in a centered panel that shows its blocks six rows at a time, each row
 * with a colour button that opens GlowColorScreen and a remove button. Buttons below open
 * GlowAddBlockScreen, whose BlockTarget toggles blocks in the preset, or save and return to the
 * parent screen. Every change is written to the preset file at once. blockIds is a snapshot of the
 * preset's keys; it is refreshed in init and after removals, and the widgets are rebuilt whenever
 * it or scrollOffset changes because each button captures the id of its row. Rendering draws the
 * panel and rows, then the widgets, then block icons on top.
 */
package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class GlowPresetEditScreen extends Screen {

    /**
     * Row pitch in pixels; six rows give a 192-pixel list starting 40 pixels below the panel top.
     */
    private static final int ROW_HEIGHT = 32;
    private static final int VISIBLE_ROWS = 6;

    private final Screen parent;
    private final GlowPreset preset;
    /**
     * Snapshot of the preset's keys, which goes stale while a child screen adds blocks until init
     * runs again.
     */
    private List<String> blockIds;
    private int scrollOffset = 0;
    private int panelX, panelY, panelW, panelH;

    public GlowPresetEditScreen(Screen parent, GlowPreset preset) {
        super(Component.translatable("glowblock.gui.preset_name", preset.getName()));
        this.parent = parent;
        this.preset = preset;
        this.blockIds = new ArrayList<>(preset.getBlocks().keySet());
    }

    @Override
    protected void init() {
        panelW = 420;
        panelH = 282;
        // Centers the panel; on a screen narrower than 420 pixels the offset is negative and the
        // panel is clipped on both sides.
        panelX = (width - panelW) / 2;
        panelY = (height - panelH) / 2;
        // Blocks added in the block picker show up when it returns here.
        refreshList();
        buildWidgets();
    }

    private void refreshList() {
        blockIds = new ArrayList<>(preset.getBlocks().keySet());
    }

    private void buildWidgets() {
        this.clearWidgets();

        int listTop = panelY + 40;
        int maxScroll = Math.max(0, blockIds.size() - VISIBLE_ROWS);
        // Clamps after removals: with 8 blocks and offset 2, removing one gives a maximum of 1, so
        // the offset drops to 1.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < blockIds.size(); i++) {
            final String blockId = blockIds.get(i + scrollOffset);
            // The 6-pixel offset centers 20-pixel buttons in the 32-pixel row that
            // extractRenderState draws from the same listTop.
            int rowY = listTop + i * ROW_HEIGHT + 6;

            addRenderableWidget(Button.builder(
                    Component.translatable("glowblock.gui.color"),
                    btn -> {
                        Identifier id = Identifier.tryParse(blockId);
                        // Ids that do not resolve in the block registry make the colour button do
                        // nothing.
                        if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                            Block block = BuiltInRegistries.BLOCK.getValue(id);
                            GlowColorSpec current = preset.getSpec(blockId);
                            minecraft.setScreenAndShow(
                                    new GlowColorScreen(this, block, current, newSpec -> {
                                        // The callback stores and saves the new spec; the row
                                        // picks it up on return because rendering reads specs from
                                        // the preset every frame.
                                        preset.putBlock(blockId, newSpec);
                                        preset.save();
                                    })
                            );
                        }
                    }
            ).bounds(panelX + panelW - 120, rowY, 70, 20).build());

            addRenderableWidget(Button.builder(Component.literal("\u00D7"),
                    btn -> {
                        preset.removeBlock(blockId);
                        preset.save();
                        // Refresh and rebuild so the removed row disappears and the rows below get
                        // buttons bound to their own ids.
                        refreshList();
                        buildWidgets();
                    }
            ).bounds(panelX + panelW - 44, rowY, 20, 20).build());
        }

        int btnY = panelY + panelH - 36;
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.add_block_button"),
                btn -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this, new GlowAddBlockScreen.BlockTarget() {
                    @Override
                    public boolean isTracked(Block block) {
                        var id = BuiltInRegistries.BLOCK.getKey(block);
                        return id != null && preset.hasBlock(id.toString());
                    }
                    @Override
                    public void toggle(Block block) {
                        var id = BuiltInRegistries.BLOCK.getKey(block);
                        if (id == null) return;
                        if (preset.hasBlock(id.toString())) {
                            preset.removeBlock(id.toString());
                        } else {
                            // A newly toggled block starts as a solid spec in the colour
                            // GlowColors.forBlock picks for it, and each toggle is saved right
                            // away.
                            preset.putBlock(id.toString(), GlowColorSpec.solid(GlowColors.forBlock(block)));
                        }
                        preset.save();
                    }
                }))
        ).bounds(panelX + 16, btnY, 80, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.save_and_back"),
                btn -> {
                    preset.save();
                    minecraft.setScreenAndShow(parent);
                }
        ).bounds(panelX + panelW / 2 - 65, btnY, 130, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        int listTop = panelY + 40;

        gfx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, panelW, panelH, 0xFF444444);

        gfx.text(font, I18n.get("glowblock.gui.preset_name", preset.getName()),
                panelX + 16, panelY + 12, 0xFFFFFFFF);
        // The count comes from the snapshot, so it matches the rows drawn below.
        String countText = I18n.get("glowblock.gui.blocks_count", blockIds.size());
        int cw = font.width(countText);
        gfx.text(font, countText,
                panelX + panelW - 16 - cw, panelY + 12, 0xFFAAAAAA);

        gfx.fill(panelX + 8, panelY + 30, panelX + panelW - 8, panelY + 31, 0xFF333333);

        if (blockIds.isEmpty()) {
            gfx.centeredText(font,
                    Component.translatable("glowblock.gui.preset_empty"),
                    width / 2, listTop + 40, 0xFF888888);
            gfx.centeredText(font,
                    Component.translatable("glowblock.gui.click_add_block"),
                    width / 2, listTop + 56, 0xFF666666);
        } else {
            for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < blockIds.size(); i++) {
                String blockId = blockIds.get(i + scrollOffset);
                int rowY = listTop + i * ROW_HEIGHT;

                // Alternating alpha gives striped rows.
                int rowBg = (i % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
                gfx.fill(panelX + 8, rowY, panelX + panelW - 8, rowY + ROW_HEIGHT - 2, rowBg);

                GlowColorSpec spec = preset.getSpec(blockId);
                int sqX = panelX + 44;
                int sqY = rowY + 8;
                GlowConfigScreen.drawSpecSwatch(gfx, sqX, sqY, 18, 18, spec);

                Identifier id = Identifier.tryParse(blockId);
                // Only the path is shown, so "minecraft:stone" reads "stone"; unparsable ids are
                // shown raw.
                String name = id != null ? id.getPath() : blockId;
                gfx.text(font, name, panelX + 72, rowY + 11, 0xFFDDDDDD);

                String modeTag = GlowConfigScreen.modeTag(spec);
                if (!modeTag.isEmpty()) {
                    int tw = font.width(modeTag);
                    // Right-aligned to end 132 pixels from the panel's right edge, just left of
                    // the colour button that starts 120 pixels from it.
                    gfx.text(font, modeTag, panelX + panelW - 132 - tw, rowY + 11, 0xFF888888);
                }
            }
        }

        gfx.fill(panelX + 8, panelY + panelH - 44, panelX + panelW - 8, panelY + panelH - 43, 0xFF333333);

        // Draws the widgets; the icons follow so buttons cannot cover them.
        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Render block icons on top of buttons
        if (!blockIds.isEmpty()) {
            for (int i = 0; i < VISIBLE_ROWS && (i + scrollOffset) < blockIds.size(); i++) {
                String blockId = blockIds.get(i + scrollOffset);
                int rowY = listTop + i * ROW_HEIGHT;
                Identifier id = Identifier.tryParse(blockId);
                if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                    Block block = BuiltInRegistries.BLOCK.getValue(id);
                    try {
                        // Icons sit at x + 18, left of the swatch at x + 44, with a 7-pixel top
                        // margin in the row.
                        gfx.item(new ItemStack(block), panelX + 18, rowY + 7);
                    } catch (Exception e) {
                        // Skip icons that fail to render
                    }
                }
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, blockIds.size() - VISIBLE_ROWS);
        // Wheel up gives positive scrollY and lowers the offset; the result is clamped to
        // 0..maxScroll and then truncated, so offset 3 with scrollY 0.5 becomes 2.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        // Buttons are bound to row ids, so scrolling must rebuild them.
        buildWidgets();
        return true;
    }

    @Override
    public void onClose() {
        // Escape also saves and goes back to the parent rather than leaving the screen chain.
        preset.save();
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
