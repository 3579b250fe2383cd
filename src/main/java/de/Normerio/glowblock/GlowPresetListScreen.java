/*
 * Shows saved glow presets as a scrollable list inside a 520x280 panel centred on the screen. Each
 * row can load a preset into GlowState, open it in GlowPresetEditScreen, rename it, copy its share
 * string to the clipboard or delete its file, and the footer adds, pastes or goes back. Whenever
 * the names, scroll offset or naming mode change, buildWidgets throws away every widget and builds
 * them again, while extractRenderState draws the panel, rows and status text. After each change to
 * stored presets, presetNames and presetBlockCounts are refreshed together so that drawing never
 * loads a preset file. The showNameField flag switches the whole screen between the list and a
 * single naming field shared by rename, new and save-current.
 */
package de.Normerio.glowblock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

/**
 * Scrollable list of saved glow presets. Each row offers Load / Edit / Rename /
 * Copy / Delete. "Save Current" adds a preset from the active glow state.
 */
public class GlowPresetListScreen extends Screen {

    /**
     * Row pitch in pixels: backgrounds are 26 high and the list spans 38..234 below the panel top,
     * just above the footer separator at 236.
     */
    private static final int ROW_HEIGHT  = 28;
    private static final int VISIBLE_ROWS = 7;
    private static final int TITLE_H     = 30;
    private static final int LIST_TOP_OFFSET = TITLE_H + 8;
    /**
     * Footer buttons sit at panelH - 36 and the footer separator at panelH - 44, both derived from
     * this height.
     */
    private static final int FOOTER_H    = 46;

    private final Screen parent;
    /**
     * Reloaded from GlowPreset.listAll after every add, rename, delete or import; slot i on screen
     * shows index i + scrollOffset.
     */
    private List<String> presetNames;
    /**
     * Filled by cacheBlockCounts; a row whose name is missing here shows 0 blocks.
     */
    private Map<String, Integer> presetBlockCounts = new HashMap<>();
    /**
     * Kept within 0..max(0, size - VISIBLE_ROWS) by buildPresetsTab and mouseScrolled.
     */
    private int scrollOffset = 0;

    /** Reusable text field for save-current and rename inline editing. */
    private EditBox nameField;
    /**
     * When true, only the name field with OK/Cancel is built, and the list, counter and status are
     * not drawn.
     */
    private boolean showNameField = false;
    /** Non-null when we're renaming an existing preset (name of the one being renamed). */
    private String renamingPreset = null;

    /**
     * Set in init; every widget and drawing position is an offset from these.
     */
    private int panelX, panelY, panelW, panelH;

    /**
     * Shown in the title row instead of the saved count until statusUntil, in epoch milliseconds,
     * has passed.
     */
    private String status = null;
    private int statusColor = 0xFFAAAAAA;
    private long statusUntil = 0;

    public GlowPresetListScreen(Screen parent) {
        super(Component.translatable("glowblock.gui.presets"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        presetNames = GlowPreset.listAll();
        // Counts must be cached before widgets and rows use them.
        cacheBlockCounts();

        panelW = 520;
        panelH = 280;
        // Centres the panel, e.g. a 854-wide window gives panelX = (854 - 520) / 2 = 167.
        panelX = (this.width - panelW) / 2;
        panelY = (this.height - panelH) / 2;

        buildWidgets();
    }

    /** Cache block counts from each preset file to avoid loading full presets during render. */
    private void cacheBlockCounts() {
        presetBlockCounts.clear();
        for (String name : presetNames) {
            // Each refresh loads every preset file once, so its cost grows with the number of
            // presets.
            GlowPreset p = GlowPreset.load(name);
            presetBlockCounts.put(name, p.getBlocks().size());
        }
    }

    private void buildWidgets() {
        // Clearing first keeps rebuilt buttons from stacking on the old ones.
        this.clearWidgets();

        if (showNameField) {
            buildNameField();
            return;
        }

        buildPresetsTab();
    }

    private void buildPresetsTab() {
        int listTop = panelY + LIST_TOP_OFFSET;
        int maxScroll = Math.max(0, presetNames.size() - VISIBLE_ROWS);
        // Clamps after a deletion: with 10 presets and offset 3, deleting one gives maxScroll 2,
        // so the offset drops to 2 and the last slot stays filled.
        scrollOffset = Math.min(scrollOffset, maxScroll);

        for (int i = 0; i < VISIBLE_ROWS && i + scrollOffset < presetNames.size(); i++) {
            String name = presetNames.get(i + scrollOffset);
            // The +4 centres the 20-high buttons in the 26-high row background drawn by
            // renderPresetsTab.
            int rowY = listTop + i * ROW_HEIGHT + 4;

            // Each lambda captures the row's name string rather than its slot, so it acts on that
            // preset.
            this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.load"), b -> {
                loadPreset(name);
                // Load applies the preset and then leaves this screen for the parent.
                minecraft.setScreenAndShow(parent);
            }).bounds(panelX + panelW - 296, rowY, 50, 20)
              .build());

            this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.edit"), b -> {
                GlowPreset preset = GlowPreset.load(name);
                minecraft.setScreenAndShow(new GlowPresetEditScreen(this, preset));
            }).bounds(panelX + panelW - 240, rowY, 40, 20)
              .build());

            this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.rename"), b -> {
                // Rename opens naming mode, and buildNameField prefills the field with this name.
                showNameField = true;
                renamingPreset = name;
                buildWidgets();
            }).bounds(panelX + panelW - 194, rowY, 70, 20)
              .build());

            this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.copy"), b -> {
                minecraft.keyboardHandler.setClipboard(
                        GlowPreset.load(name).toShareString());
                showStatus(Component.translatable("glowblock.gui.copied", name), 0xFF88CC88);
            }).bounds(panelX + panelW - 118, rowY, 60, 20)
              .build());

            // Delete takes effect at once with no confirmation; the rebuild that follows reclamps
            // scrollOffset to the shorter list.
            this.addRenderableWidget(Button.builder(Component.literal("\u00D7"), b -> {
                GlowPreset preset = GlowPreset.load(name);
                preset.deleteFile();
                presetNames = GlowPreset.listAll();
                cacheBlockCounts();
                buildWidgets();
            }).bounds(panelX + panelW - 52, rowY, 20, 20)
              .build());
        }

        // With panelH 280 the footer buttons sit at panelY + 244.
        int btnY = panelY + panelH - (FOOTER_H - 10);
        // Works the same as Save Current: renamingPreset is null, so OK builds the preset from the
        // current glow state.
        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.new_preset"), b -> {
            showNameField = true;
            renamingPreset = null;
            buildWidgets();
        }).bounds(panelX + 16, btnY, 100, 20)
          .build());

        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.paste"),
            b -> importFromClipboard()).bounds(panelX + 122, btnY, 70, 20)
          .build());

        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.save_current"), b -> {
            showNameField = true;
            renamingPreset = null;
            buildWidgets();
        }).bounds(panelX + panelW / 2 - 60, btnY, 120, 20)
          .build());

        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.back"), b ->
            minecraft.setScreenAndShow(parent)
        ).bounds(panelX + panelW - 96, btnY, 80, 20)
          .build());
    }

    private void buildNameField() {
        // Field sits at panelY + 120; its label is drawn 16 pixels higher in extractRenderState.
        int fieldY = panelY + panelH / 2 - 20;
        nameField = new EditBox(this.font, panelX + 30, fieldY, panelW - 60, 20,
                Component.translatable("glowblock.gui.name"));
        nameField.setMaxLength(40);
        if (renamingPreset != null) {
            nameField.setValue(renamingPreset);
        }
        this.addRenderableWidget(nameField);

        int btnY = fieldY + 30;
        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.ok"), b -> {
            // A trimmed empty or whitespace-only name saves nothing and just leaves naming mode,
            // the same as Cancel.
            String newName = nameField.getValue().trim();
            if (!newName.isEmpty()) {
                if (renamingPreset != null) {
                    // Renaming loads the old preset, renames it and saves it under the new name.
                    GlowPreset preset = GlowPreset.load(renamingPreset);
                    preset.rename(newName);
                    preset.save();
                } else {
                    GlowPreset preset = GlowPreset.fromCurrentState(newName);
                    preset.save();
                }
                presetNames = GlowPreset.listAll();
                cacheBlockCounts();
            }
            showNameField = false;
            renamingPreset = null;
            buildWidgets();
        }).bounds(panelX + panelW / 2 - 80, btnY, 70, 20)
          .build());

        this.addRenderableWidget(Button.builder(Component.translatable("glowblock.gui.cancel"), b -> {
            showNameField = false;
            renamingPreset = null;
            buildWidgets();
        }).bounds(panelX + panelW / 2 + 10, btnY, 70, 20)
          .build());
    }

    private void importFromClipboard() {
        GlowPreset preset = GlowPreset.fromShareString(minecraft.keyboardHandler.getClipboard());
        // A null result means the clipboard text could not be parsed, so a red status is shown and
        // nothing is saved.
        if (preset == null) {
            showStatus(Component.translatable("glowblock.gui.paste_invalid"), 0xFFCC6666);
            return;
        }
        preset.makeNameUnique();
        preset.save();
        presetNames = GlowPreset.listAll();
        cacheBlockCounts();
        buildWidgets();
        // getName is read after makeNameUnique, so the message shows the name that was actually
        // saved.
        showStatus(Component.translatable("glowblock.gui.imported", preset.getName()), 0xFF88CC88);
    }

    private void showStatus(Component text, int color) {
        status = text.getString();
        statusColor = color;
        // The message stays visible for three seconds.
        statusUntil = System.currentTimeMillis() + 3000L;
    }

    private void loadPreset(String name) {
        GlowPreset preset = GlowPreset.load(name);
        // Resetting first means loading replaces the tracked set instead of merging into it.
        GlowState.reset();
        for (Map.Entry<String, GlowColorSpec> entry : preset.getBlocks().entrySet()) {
            Identifier id = Identifier.tryParse(entry.getKey());
            // Keys that fail to parse or name an unregistered block are skipped silently, so such
            // a preset loads only partly.
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                Block block = BuiltInRegistries.BLOCK.getValue(id);
                GlowState.addTarget(block, entry.getValue());
            }
        }
        // The same refresh-and-persist pair GlowQuickAdd calls after changing the tracked set.
        GlowVision.invalidateQueue();
        GlowConfig.markDirty();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // The panel is drawn before the super call, so the widgets render on top of it.
        gfx.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, panelW, panelH, 0xFF444444);

        // Title
        gfx.text(this.font, I18n.get("glowblock.gui.title"), panelX + 16, panelY + 12, 0xFFFFFFFF);

        if (!showNameField) {
            // After the deadline the saved count takes over; the old status string is left in
            // place but ignored.
            if (status != null && System.currentTimeMillis() < statusUntil) {
                int sw = this.font.width(status);
                gfx.text(this.font, status, panelX + panelW - 16 - sw, panelY + 12, statusColor);
            } else {
                String countText = I18n.get("glowblock.gui.saved_count", presetNames.size());
                int cw = this.font.width(countText);
                gfx.text(this.font, countText, panelX + panelW - 16 - cw, panelY + 12, 0xFFAAAAAA);
            }
        }

        // Separator under title
        gfx.fill(panelX + 8, panelY + TITLE_H, panelX + panelW - 8, panelY + TITLE_H + 1, 0xFF333333);

        if (!showNameField) {
            renderPresetsTab(gfx);
            gfx.fill(panelX + 8, panelY + panelH - FOOTER_H + 2, panelX + panelW - 8, panelY + panelH - FOOTER_H + 3, 0xFF333333);
        } else {
            String labelKey = renamingPreset != null
                    ? "glowblock.gui.rename_preset_label"
                    : "glowblock.gui.new_preset_label";
            // The screen centre matches the panel centre because the panel is centred.
            gfx.centeredText(this.font, Component.translatable(labelKey),
                    this.width / 2, panelY + panelH / 2 - 36, 0xFFCCCCCC);
        }

        super.extractRenderState(gfx, mouseX, mouseY, delta);
    }

    private void renderPresetsTab(GuiGraphicsExtractor gfx) {
        int listTop = panelY + LIST_TOP_OFFSET;
        if (presetNames.isEmpty()) {
            gfx.centeredText(this.font, Component.translatable("glowblock.gui.no_presets"),
                    this.width / 2, listTop + 40, 0xFF888888);
            gfx.centeredText(this.font, Component.translatable("glowblock.gui.create_preset_hint"),
                    this.width / 2, listTop + 56, 0xFF666666);
            return;
        }

        for (int i = 0; i < VISIBLE_ROWS && i + scrollOffset < presetNames.size(); i++) {
            String name = presetNames.get(i + scrollOffset);
            int rowY = listTop + i * ROW_HEIGHT;

            // The stripe colour follows the visible slot i, so the alternation stays fixed while
            // the list scrolls.
            int rowBg = (i % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
            gfx.fill(panelX + 8, rowY, panelX + panelW - 8, rowY + ROW_HEIGHT - 2, rowBg);

            gfx.text(this.font, name, panelX + 18, rowY + 9, 0xFFDDDDDD);

            int blockCount = presetBlockCounts.getOrDefault(name, 0);
            String info = I18n.get("glowblock.gui.blocks_count", blockCount);
            int iw = this.font.width(info);
            gfx.text(this.font, info, panelX + panelW - 306 - iw, rowY + 9, 0xFF888888);
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        if (!showNameField) {
            int maxScroll = Math.max(0, presetNames.size() - VISIBLE_ROWS);
            // Positive scrollY (wheel up) lowers the offset, and the cast truncates after
            // clamping: offset 3 with scrollY 0.5 gives 2.5, then 2.
            scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
            buildWidgets();
        }
        // Returns true even in naming mode, so the scroll is always consumed.
        return true;
    }

    @Override
    public void onClose() {
        // Escape returns to the parent instead of closing all screens, even from naming mode.
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
