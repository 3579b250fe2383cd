/*
 * Shows a scrollable table with one row per block: mined in the last hour, mined in the last day,
 * mined in total, and found. Rows are the tracked blocks plus every block with stored stats,
 * ordered by mining in the last day, then total mined, then name. Buttons toggle recording, reset
 * stats after a second confirming click, and return to the parent screen; each click rebuilds the
 * widgets so their labels follow the current state. Rendering draws the panel, headers and rows,
 * then the widgets, then item icons on top.
 */
package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public class GlowStatsScreen extends Screen {

  /**
   * The panel keeps this width and is centred on screen in init.
   */
  private static final int PANEL_W = 420;
  private static final int ROW_HEIGHT = 22;
  private static final int VISIBLE_ROWS = 9;

  // Right edges (relative to panelX) for the hour/day/total/found columns.
  private static final int[] COL_RIGHT = {236, 292, 348, 404};
  /**
   * Index c pairs a header with COL_RIGHT[c] and with values[c] in extractRenderState.
   */
  private static final String[] COL_KEYS = {
      "glowblock.stats.col_hour", "glowblock.stats.col_day",
      "glowblock.stats.col_total", "glowblock.stats.col_found",
  };

  private final Screen parent;
  private int panelX, panelY, panelH;
  /**
   * Index of the first visible row; clamped to 0..rows.size() - VISIBLE_ROWS when rendering and
   * scrolling.
   */
  private int scrollOffset = 0;
  private List<Block> rows = new ArrayList<>();
  /**
   * True after the first reset click; toggling stats disarms it.
   */
  private boolean confirmReset = false;

  public GlowStatsScreen(Screen parent) {
    super(Component.translatable("glowblock.gui.stats_title"));
    this.parent = parent;
  }

  @Override
  protected void init() {
    // The height fits the layout: the list starts at +54 and 9 rows of 22 end at +252, the
    // separator is at +254 and the buttons sit at +264 to +284.
    panelH = 296;
    panelX = (this.width - PANEL_W) / 2;
    panelY = (this.height - panelH) / 2;
    refreshRows();
    buildWidgets();
  }

  private void refreshRows() {
    // The set removes a block that is both tracked and has stats, keeping one row for it.
    Set<Block> blocks = new LinkedHashSet<>(GlowState.getTrackedBlocks());
    blocks.addAll(GlowStats.blocksWithStats());
    rows = new ArrayList<>(blocks);
    // Descending by mined in the last day, then descending by total mined, then by name. Example:
    // A (day 3, total 5) comes before B (day 3, total 2), which comes before C (day 0, total 40).
    rows.sort(Comparator
        .comparingInt((Block b) -> GlowStats.minedWithin(b, GlowStats.DAY_MS)).reversed()
        .thenComparing(Comparator.comparingInt(GlowStats::mined).reversed())
        .thenComparing(GlowStatsScreen::blockName));
  }

  private void buildWidgets() {
    // Clearing first stops a rebuild from stacking a second copy of each button.
    this.clearWidgets();

    this.addRenderableWidget(Button.builder(
        Component.translatable("glowblock.gui.toggle",
            I18n.get("glowblock.gui.stats"),
            I18n.get(GlowState.isStatsEnabled() ? "glowblock.gui.on" : "glowblock.gui.off")),
        button -> {
          GlowState.setStatsEnabled(!GlowState.isStatsEnabled());
          // Marks the config so the new switch state is saved.
          GlowConfig.markDirty();
          confirmReset = false;
          buildWidgets();
        }).bounds(panelX + PANEL_W - 96, panelY + 6, 80, 20).build());

    int btnY = panelY + panelH - 12 - 20;
    Button resetBtn = Button.builder(
        Component.translatable(confirmReset ? "glowblock.gui.stats_reset_confirm" : "glowblock.gui.stats_reset"),
        button -> {
          // The first click only arms the confirmation; the second resets and reloads the rows.
          // Either way the flag flips and the label swaps.
          if (confirmReset) {
            GlowStats.reset();
            refreshRows();
          }
          confirmReset = !confirmReset;
          buildWidgets();
        }).bounds(panelX + 16, btnY, 100, 20).build();
    // Disabled without a world, because reset does nothing then.
    resetBtn.active = GlowStats.hasWorld();
    this.addRenderableWidget(resetBtn);

    this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.done"),
        button -> this.minecraft.setScreenAndShow(this.parent))
        .bounds(panelX + PANEL_W - 96, btnY, 80, 20).build());
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
    gfx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, 0xE0181818);
    gfx.outline(panelX, panelY, PANEL_W, panelH, 0xFF444444);

    gfx.text(this.font, I18n.get("glowblock.gui.stats_title"), panelX + 16, panelY + 12, 0xFFFFFFFF);
    gfx.fill(panelX + 8, panelY + 30, panelX + PANEL_W - 8, panelY + 31, 0xFF333333);

    int headerY = panelY + 40;
    gfx.text(this.font, I18n.get("glowblock.stats.col_block"), panelX + 16, headerY, 0xFFAAAAAA);
    for (int c = 0; c < COL_KEYS.length; c++) {
      String label = I18n.get(COL_KEYS[c]);
      gfx.text(this.font, label, panelX + COL_RIGHT[c] - this.font.width(label), headerY, 0xFFAAAAAA);
    }

    int listTop = panelY + 54;
    // Example: 12 rows with 9 visible give a maxScroll of 3.
    int maxScroll = Math.max(0, rows.size() - VISIBLE_ROWS);
    // Clamps the offset when the rows shrink, for example after a reset.
    scrollOffset = Math.min(scrollOffset, maxScroll);

    if (!GlowStats.hasWorld()) {
      gfx.centeredText(this.font, Component.translatable("glowblock.stats.no_world"),
          panelX + PANEL_W / 2, listTop + (VISIBLE_ROWS * ROW_HEIGHT) / 2 - 4, 0xFF888888);
    } else if (rows.isEmpty()) {
      gfx.centeredText(this.font, Component.translatable("glowblock.stats.empty"),
          panelX + PANEL_W / 2, listTop + (VISIBLE_ROWS * ROW_HEIGHT) / 2 - 4, 0xFF888888);
    } else {
      // Names get 236 - 90 = 146 pixels before they are cut.
      int nameMaxW = COL_RIGHT[0] - 50 - 40;
      for (int i = 0; i < VISIBLE_ROWS; i++) {
        int idx = i + scrollOffset;
        if (idx >= rows.size()) break;
        Block block = rows.get(idx);
        int rowY = listTop + i * ROW_HEIGHT;
        int rowBg = i % 2 == 0 ? 0x20FFFFFF : 0x10FFFFFF;
        gfx.fill(panelX + 8, rowY, panelX + PANEL_W - 8, rowY + ROW_HEIGHT - 2, rowBg);

        int textY = rowY + 5;
        gfx.text(this.font, fit(blockName(block), nameMaxW), panelX + 36, textY, 0xFFDDDDDD);
        int[] values = {
            GlowStats.minedWithin(block, GlowStats.HOUR_MS),
            GlowStats.minedWithin(block, GlowStats.DAY_MS),
            GlowStats.mined(block),
            GlowStats.found(block),
        };
        for (int c = 0; c < values.length; c++) {
          String v = String.valueOf(values[c]);
          // Zero values are drawn grey and others white.
          int color = values[c] > 0 ? 0xFFFFFFFF : 0xFF666666;
          gfx.text(this.font, v, panelX + COL_RIGHT[c] - this.font.width(v), textY, color);
        }
      }
    }

    if (!GlowState.isStatsEnabled()) {
      // Placed just right of the reset button, which ends at x + 116.
      gfx.text(this.font, I18n.get("glowblock.stats.paused"), panelX + 124, panelY + panelH - 26, 0xFFCC8844);
    }

    int sepY = panelY + panelH - 12 - 20 - 10;
    gfx.fill(panelX + 8, sepY, panelX + PANEL_W - 8, sepY + 1, 0xFF333333);

    // Draws the buttons before the icons, so the icons stay on top.
    super.extractRenderState(gfx, mouseX, mouseY, delta);

    // Item icons are drawn after the widgets so they sit on top.
    if (GlowStats.hasWorld()) {
      for (int i = 0; i < VISIBLE_ROWS; i++) {
        int idx = i + scrollOffset;
        if (idx >= rows.size()) break;
        Block block = rows.get(idx);
        int rowY = listTop + i * ROW_HEIGHT;
        try {
          // An exception for one block's icon is ignored so the remaining rows still get theirs.
          gfx.item(new ItemStack(block), panelX + 14, rowY + 2);
        } catch (Exception ignored) {
        }
      }
    }
  }

  private static String blockName(Block block) {
    try {
      return block.getName().getString();
    } catch (Exception e) {
      // Falls back to "?" if the name lookup throws; the sort by name uses this too.
      return "?";
    }
  }

  private String fit(String text, int maxW) {
    // Text that fits is returned unchanged. Otherwise characters are dropped from the end until
    // the prefix plus the ellipsis fits; if none fits, the ellipsis alone is returned.
    if (this.font.width(text) <= maxW) return text;
    String ellipsis = "\u2026";
    int end = text.length();
    while (end > 0 && this.font.width(text.substring(0, end) + ellipsis) > maxW) end--;
    return text.substring(0, end) + ellipsis;
  }

  @Override
  public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
    int maxScroll = Math.max(0, rows.size() - VISIBLE_ROWS);
    // Scrolling up (positive scrollY) lowers the offset. Example: offset 2 and scrollY 0.5 give
    // 1.5, which the cast truncates to 1; the result is kept between 0 and maxScroll.
    scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
    // Returns true for every scroll event, even when the offset is already at a limit.
    return true;
  }

  @Override
  public void onClose() {
    // Escape returns to the parent screen, as the Done button does.
    this.minecraft.setScreenAndShow(this.parent);
  }

  @Override
  public boolean isPauseScreen() {
    // Opening this screen does not pause the game.
    return false;
  }
}
