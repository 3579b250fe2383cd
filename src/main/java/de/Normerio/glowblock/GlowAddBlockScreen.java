/*
 * Shows a scrollable, searchable grid of every block that has an item form, and lets a left-click
 * toggle the clicked block in a BlockTarget while outlining blocks the target already holds. init
 * lays out the panel, builds the search box and fills the filtered list, and each edit of the
 * search box resets scrollOffset and rebuilds that list. Rendering, the tooltip pass, click
 * hit-testing and wheel scrolling all map screen cells back to list indices with the same
 * row-plus-scrollOffset arithmetic over CELL and COLS, so any layout change must be made in every
 * one of them.
 */
package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * GUI with a grid of block icons (40 px cells) and a tooltip on hover
 * showing the block name. With no search term, all block items are shown.
 */
public class GlowAddBlockScreen extends Screen {

    /**
     * Cell pitch in pixels; each drawn cell is CELL - 2 square, leaving a 2 px gap that is neither
     * drawn nor clickable.
     */
    private static final int CELL = 40;
    /**
     * With CELL this fixes the 400 px grid width that panelW is sized around.
     */
    private static final int COLS = 10;

    private final Screen parent;
    private final BlockTarget target;

    private EditBox searchField;
    private List<Block> filtered = new ArrayList<>();
    /**
     * Counts data rows, not pixels, and is clamped against the list length during rendering and
     * scrolling.
     */
    private int scrollOffset = 0;

    private int visibleRows;
    private int panelX, panelY, panelW, panelH;
    private int gridTop;

    /** Add Block opened from [G]. */
    public GlowAddBlockScreen(Screen parent) {
        // Uses LIVE_TARGET, so clicks change the live glow tracking state.
        this(parent, LIVE_TARGET);
    }

    /** Add Block against an arbitrary target. */
    public GlowAddBlockScreen(Screen parent, BlockTarget target) {
        super(Component.translatable("glowblock.gui.add_block_title"));
        this.parent = parent;
        this.target = target;
    }

    /** Abstracts what a click on a block toggles and which entries are marked. */
    public interface BlockTarget {
        /** @return true if the block is currently in the target */
        boolean isTracked(Block block);
        /** Adds/removes the block in the target. */
        void toggle(Block block);
    }

    /** Target for the live [G] targets: toggles tracking (with color memory) and invalidates the queue. */
    private static final BlockTarget LIVE_TARGET = new BlockTarget() {
        @Override
        public boolean isTracked(Block block) {
            return GlowState.isTracked(block);
        }
        @Override
        public void toggle(Block block) {
            // Branching on the current state makes toggle its own inverse; adding goes through
            // addTargetWithSavedColor rather than a plain add.
            if (GlowState.isTracked(block)) {
                GlowState.removeTarget(block);
            } else {
                GlowState.addTargetWithSavedColor(block);
            }
            // Runs after either branch, so every add and every removal invalidates the vision
            // queue and marks the config dirty.
            GlowVision.invalidateQueue();
            GlowConfig.markDirty();
        }
    };

    @Override
    protected void init() {
        panelW = 432; // 10 * 40 + 32
        // Keeps a 20 px margin above and below the panel; a 240 px tall screen gives a 200 px
        // panel.
        panelH = height - 40;
        panelX = (width - panelW) / 2;
        panelY = 20;

        gridTop = panelY + 62;
        // Whole rows only: with height 240, gridTop is 82 and (180 - 82) / 40 = 2 rows. On a very
        // short screen this is zero or negative, and then no cell is drawn or clickable.
        visibleRows = ((panelY + panelH - 40) - gridTop) / CELL;

        searchField = new EditBox(font, panelX + 16, panelY + 36, panelW - 32, 20,
                Component.translatable("glowblock.gui.search"));
        searchField.setHint(Component.translatable("glowblock.gui.search_hint"));
        searchField.setMaxLength(100);
        // Each edit jumps back to the first row before refiltering, so an old offset cannot point
        // past a shorter list.
        searchField.setResponder(s -> { scrollOffset = 0; updateFilter(); });
        addRenderableWidget(searchField);

        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.back"),
                btn -> minecraft.setScreenAndShow(parent)
        ).bounds(panelX + panelW - 96, panelY + panelH - 28, 80, 20).build());

        // The search box is empty here, so every block with an item form is listed.
        updateFilter();
    }

    private void updateFilter() {
        filtered.clear();

        // Without a search field the query is empty and no block is excluded.
        String raw = searchField != null ? searchField.getValue().trim().toLowerCase() : "";
        // query matches the underscore forms (path and full id) and raw matches the space forms
        // (pretty and localized name), so typing "oak log" finds oak_log either way.
        String query = raw.replace(' ', '_');

        for (Block block : BuiltInRegistries.BLOCK) {
            if (block == Blocks.AIR) continue;
            ItemStack testStack = new ItemStack(block);
            // The grid needs an item icon for each entry, so blocks with no item form are left
            // out.
            if (testStack.isEmpty()) continue;
            Identifier id = BuiltInRegistries.BLOCK.getKey(block);
            if (id == null) continue;

            String path = id.getPath();
            String pretty = path.replace('_', ' ');
            String localized = "";
            // If the name lookup throws, localized stays empty, and an empty localized name never
            // counts as a match.
            try { localized = block.getName().getString().toLowerCase(); } catch (Exception ignored) {}

            if (!query.isEmpty()) {
                // A block is kept when any one of the four forms contains the search text.
                if (!path.contains(query) && !id.toString().contains(query)
                        && !pretty.contains(raw)
                        && (localized.isEmpty() || !localized.contains(raw))) {
                    continue;
                }
            }

            filtered.add(block);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        gfx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, panelW, panelH, 0xFF444444);

        gfx.text(font, I18n.get("glowblock.gui.add_block_title"),
                panelX + 16, panelY + 12, 0xFFFFFFFF);
        String countText = I18n.get("glowblock.gui.matches_count", filtered.size());
        int countW = font.width(countText);
        gfx.text(font, countText, panelX + panelW - 16 - countW, panelY + 12, 0xFFAAAAAA);

        gfx.fill(panelX + 8, panelY + 28, panelX + panelW - 8, panelY + 29, 0xFF333333);

        int gridLeft = panelX + 16;
        // Ceiling division: 23 blocks over 10 columns need 3 rows.
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // Clamped here too because the list can shrink after scrolling; with 3 total rows and 2
        // visible rows the offset is at most 1.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        for (int row = 0; row < visibleRows; row++) {
            int dataRow = row + scrollOffset;
            for (int col = 0; col < COLS; col++) {
                int idx = dataRow * COLS + col;
                // Only the last data row can be partial; the break ends that row, and any later
                // row hits the same check at once.
                if (idx >= filtered.size()) break;

                Block block = filtered.get(idx);
                int cellX = gridLeft + col * CELL;
                int cellY = gridTop + row * CELL;

                // Hover covers only the drawn area without the gap, the same test mouseClicked
                // uses.
                boolean hovered = mouseX >= cellX && mouseX < cellX + CELL - 2
                        && mouseY >= cellY && mouseY < cellY + CELL - 2;
                boolean tracked = target.isTracked(block);

                int cellBg = 0xFF2A2A2A;
                if (hovered) cellBg = 0xFF3A3A4A;

                gfx.fill(cellX, cellY, cellX + CELL - 2, cellY + CELL - 2, cellBg);

                // The tracked outline takes precedence, so a tracked cell keeps its marking under
                // the cursor.
                if (tracked) {
                    gfx.outline(cellX, cellY, CELL - 2, CELL - 2, 0xFFDD44DD);
                } else if (hovered) {
                    gfx.outline(cellX, cellY, CELL - 2, CELL - 2, 0xFFAAAAFF);
                }

                // Center the 16px item icon in the cell.
                int iconX = cellX + (CELL - 2 - 16) / 2;
                int iconY = cellY + (CELL - 2 - 16) / 2;
                // An icon that throws is skipped so the rest of the grid still draws.
                try {
                    gfx.item(new ItemStack(block), iconX, iconY);
                } catch (Exception ignored) {}
            }
        }

        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Tooltip AFTER super() so it draws on top of all widgets. On hover: the block name.
        for (int row = 0; row < visibleRows; row++) {
            int dataRow = row + scrollOffset;
            for (int col = 0; col < COLS; col++) {
                int idx = dataRow * COLS + col;
                if (idx >= filtered.size()) break;
                int cellX = gridLeft + col * CELL;
                int cellY = gridTop + row * CELL;
                if (mouseX >= cellX && mouseX < cellX + CELL - 2
                        && mouseY >= cellY && mouseY < cellY + CELL - 2) {
                    Block block = filtered.get(idx);
                    String display;
                    try {
                        display = block.getName().getString();
                    } catch (Exception eName) {
                        display = "";
                    }
                    // Falls back to the title-cased registry path, so deepslate_iron_ore shows as
                    // "Deepslate Iron Ore" and a block with no key shows "Unknown".
                    if (display == null || display.isEmpty()) {
                        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
                        String name = id != null ? id.getPath().replace('_', ' ') : "unknown";
                        StringBuilder sb = new StringBuilder();
                        for (String word : name.split(" ")) {
                            if (!sb.isEmpty()) sb.append(' ');
                            if (!word.isEmpty()) {
                                sb.append(Character.toUpperCase(word.charAt(0)))
                                  .append(word.substring(1));
                            }
                        }
                        display = sb.toString();
                    }
                    int tw = font.width(display);
                    int tx = mouseX + 12;
                    int ty = mouseY - 4;
                    // Flips the tooltip to the cursor's left when it would cross the right edge:
                    // with width 400, mouseX 350 and a 60 px name, 362 + 60 + 6 > 400, so tx
                    // becomes 278.
                    if (tx + tw + 6 > width) tx = mouseX - tw - 12;
                    gfx.fill(tx - 3, ty - 2, tx + tw + 3, ty + 11, 0xEE1A1A2E);
                    gfx.outline(tx - 3, ty - 2, tw + 6, 13, 0xFF6040B0);
                    gfx.text(font, display, tx, ty, 0xFFFFFFFF);
                }
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Only a left click on a cell is consumed; other buttons and clicks outside the grid fall
        // through to super, which keeps the search box and Back button working.
        if (GlowConfigScreen.isLeftClick(event)) {
            int gridLeft = panelX + 16;
            for (int row = 0; row < visibleRows; row++) {
                int dataRow = row + scrollOffset;
                for (int col = 0; col < COLS; col++) {
                    int idx = dataRow * COLS + col;
                    if (idx >= filtered.size()) break;

                    int cellX = gridLeft + col * CELL;
                    int cellY = gridTop + row * CELL;

                    if (event.x() >= cellX && event.x() < cellX + CELL - 2
                            && event.y() >= cellY && event.y() < cellY + CELL - 2) {
                        target.toggle(filtered.get(idx));
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        int totalRows = (filtered.size() + COLS - 1) / COLS;
        int maxScroll = Math.max(0, totalRows - visibleRows);
        // A scrollY of -1 moves down one data row; the result is clamped to 0..maxScroll and
        // truncated to int, and the event is always reported as handled.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        return true;
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen, the same as the Back button.
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Keeps the game running while the grid is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }
}
