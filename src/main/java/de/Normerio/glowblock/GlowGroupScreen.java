package de.Normerio.glowblock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Verwaltung der Blockgruppen im Pop-up Design.
 *
 * Jede Zeile zeigt neben dem Namen und der Blockanzahl kleine Block-Icons
 * sowie einen Farb-Swatch für den Gruppenstil.
 */
public class GlowGroupScreen extends Screen {

    /**
     * Panel width is fixed, so on windows narrower than 480 the panel starts at a negative x.
     */
    private static final int PANEL_W = 480;
    private static final int ROW_H = 30;
    private static final int VISIBLE_ROWS = 6;
    private static final int TITLE_H = 30;
    private static final int FOOTER_H = 46;

    private final Screen parent;
    private List<GlowGroup> groups = new ArrayList<>();
    private int scrollOffset = 0;
    private EditBox nameField;
    private GlowGroup renaming = null;
    private boolean showNameField = false;

    private int panelX, panelY, panelH;

    public GlowGroupScreen(Screen parent) {
        super(Component.translatable("glowblock.gui.groups"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Takes a copy of the groups, so this screen works on a snapshot that only changes when
        // refresh() runs.
        groups = new ArrayList<>(GlowGroups.all());
        // 30 + 8 + 6 * 30 + 46 = 264 pixels high; the panel is centred in both directions.
        panelH = TITLE_H + 8 + VISIBLE_ROWS * ROW_H + FOOTER_H;
        panelX = (this.width - PANEL_W) / 2;
        panelY = (this.height - panelH) / 2;
        buildWidgets();
    }

    /**
     * Must run after any create or remove. It clamps the scroll so the six-row window stays inside
     * the list: with 8 groups maxScroll is 2, and after deleting one it drops to 1.
     */
    private void refresh() {
        groups = new ArrayList<>(GlowGroups.all());
        int maxScroll = Math.max(0, groups.size() - VISIBLE_ROWS);
        if (scrollOffset > maxScroll)
            scrollOffset = maxScroll;
    }

    /**
     * Every row button captures its group and position at build time. Any change to the list, the
     * scroll offset or the mode needs a rebuild.
     */
    private void rebuild() {
        clearWidgets();
        buildWidgets();
    }

    private void buildWidgets() {
        // In name mode only the edit box and OK/Cancel exist; no row buttons are built.
        if (showNameField) {
            buildNameField();
            return;
        }
        int listTop = panelY + TITLE_H + 8;
        int contentRight = panelX + PANEL_W - 14;

        // Rechts ausgerichtete Aktionsbuttons pro Zeile:
        // [Blöcke] [Farbe] [Umben.] [×]
        int btnH = 20;
        int wDel = 20;
        int wRen = 90;
        int wCol = 60;
        int wBlk = 70;
        int gap = 4;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int idx = i + scrollOffset;
            if (idx >= groups.size())
                break;
            GlowGroup g = groups.get(idx);
            // Puts the 20-pixel button 5 pixels below the row top, which centres it in the
            // 30-pixel row.
            int by = listTop + i * ROW_H + 5;
            // Buttons are laid out right to left with 4-pixel gaps. Counted from panelX, delete
            // sits at 446, rename at 352, colour at 288 and blocks at 214.
            int xDel = contentRight - wDel;
            int xRen = xDel - gap - wRen;
            int xCol = xRen - gap - wCol;
            int xBlk = xCol - gap - wBlk;

            addRenderableWidget(Button.builder(
                    Component.translatable("glowblock.gui.group_blocks"),
                    btn -> minecraft.setScreenAndShow(new GlowAddBlockScreen(this, groupTarget(g))))
                    .bounds(xBlk, by, wBlk, btnH).build());

            // Stil der Gruppe wählen.
            addRenderableWidget(Button.builder(
                    Component.translatable("glowblock.gui.color"),
                    btn -> minecraft.setScreenAndShow(new GlowColorScreen(this,
                            firstBlockOf(g), g.getSpec(), newSpec -> {
                                // Style changes also call invalidateQueue, as membership changes
                                // in groupTarget do. markDirty flags the config to be saved.
                                g.setSpec(newSpec);
                                GlowVision.invalidateQueue();
                                GlowConfig.markDirty();
                            })))
                    .bounds(xCol, by, wCol, btnH).build());

            addRenderableWidget(Button.builder(
                    Component.translatable("glowblock.gui.rename"),
                    btn -> {
                        // renaming must be set before rebuild, because buildNameField reads it to
                        // prefill the field.
                        renaming = g;
                        showNameField = true;
                        rebuild();
                    })
                    .bounds(xRen, by, wRen, btnH).build());

            addRenderableWidget(Button.builder(
                    Component.literal("×"),
                    btn -> {
                        GlowGroups.remove(g);
                        GlowConfig.markDirty();
                        // refresh comes before rebuild so the rows use the shortened list and the
                        // clamped scroll.
                        refresh();
                        rebuild();
                    })
                    .bounds(xDel, by, wDel, btnH).build());
        }

        // 32 pixels above the panel bottom, inside the 46-pixel footer.
        int btnY = panelY + panelH - 32;
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.new_group"),
                btn -> {
                    // A null renaming makes OK create a new group instead of renaming one.
                    renaming = null;
                    showNameField = true;
                    rebuild();
                })
                .bounds(panelX + 14, btnY, 110, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.back"),
                btn -> minecraft.setScreenAndShow(parent))
                .bounds(panelX + PANEL_W - 94, btnY, 80, 20).build());
    }

    private void buildNameField() {
        int fy = panelY + panelH / 2 - 20;
        nameField = new EditBox(font, panelX + 40, fy, PANEL_W - 80, 20,
                Component.translatable("glowblock.gui.name"));
        // Names are capped at 40 characters.
        nameField.setMaxLength(40);
        if (renaming != null)
            nameField.setValue(renaming.getName());
        addRenderableWidget(nameField);

        int btnY = fy + 30;
        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.ok"),
                btn -> {
                    // A blank name changes nothing but still leaves name mode. Only create passes
                    // the name through uniqueName; a rename goes to setName as typed.
                    String name = nameField.getValue().trim();
                    if (!name.isEmpty()) {
                        if (renaming != null)
                            renaming.setName(name);
                        else
                            GlowGroups.create(name);
                        GlowConfig.markDirty();
                    }
                    showNameField = false;
                    renaming = null;
                    refresh();
                    rebuild();
                })
                .bounds(panelX + PANEL_W / 2 - 80, btnY, 70, 20).build());

        addRenderableWidget(Button.builder(
                Component.translatable("glowblock.gui.cancel"),
                btn -> {
                    // Cancel skips refresh because no group changed.
                    showNameField = false;
                    renaming = null;
                    rebuild();
                })
                .bounds(panelX + PANEL_W / 2 + 10, btnY, 70, 20).build());
    }

    /**
     * Ziel für {@link GlowAddBlockScreen}. Erkennungsmerkmal ist der Block, nicht
     * der Block-State.
     * <p>
     * <b>Wichtig:</b> Ein Block kann nur in <b>einer</b> Gruppe sein. Deshalb
     * wird beim Hinzufügen automatisch aus allen anderen Gruppen entfernt.
     * Klickt man einen bereits markierten Block an, wird er aus der aktuellen
     * Gruppe entfernt.
     * <p>
     * Änderungen gelten sofort (kein Übernehmen-Button nötig).
     */
    private GlowAddBlockScreen.BlockTarget groupTarget(GlowGroup g) {
        // Both callbacks act on the live group object, so changes apply immediately.
        return new GlowAddBlockScreen.BlockTarget() {
            @Override
            public boolean isTracked(Block block) {
                return g.contains(block);
            }

            @Override
            public void toggle(Block block) {
                if (g.contains(block)) {
                    g.remove(block);
                } else {
                    // Exklusiv: erst aus anderen Gruppen entfernen, dann hinzufügen.
                    GlowGroups.addExclusively(g, block);
                }
                // Runs after both removal and exclusive addition.
                GlowVision.invalidateQueue();
                GlowConfig.markDirty();
            }
        };
    }

    /** Erster gültiger Block der Gruppe, sonst Stein. */
    private Block firstBlockOf(GlowGroup g) {
        // Skips ids that fail to parse or are not registered. An empty group, or one with no valid
        // id, falls back to stone as the preview block.
        for (String blockId : g.getBlockIds()) {
            Identifier id = Identifier.tryParse(blockId);
            if (id != null && BuiltInRegistries.BLOCK.containsKey(id))
                return BuiltInRegistries.BLOCK.getValue(id);
        }
        return Blocks.STONE;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
        // Background and separators are drawn before super, so the widgets appear on top of them.
        gfx.fill(panelX, panelY, panelX + PANEL_W, panelY + panelH, 0xE0181818);
        gfx.outline(panelX, panelY, PANEL_W, panelH, 0xFF444444);
        gfx.fill(panelX + 1, panelY + 1, panelX + PANEL_W - 1, panelY + 2, 0xFF6040B0);
        gfx.text(font, I18n.get("glowblock.gui.groups"),
                panelX + 14, panelY + 11, 0xFFFFFFFF);

        String countStr = I18n.get("glowblock.gui.groups_count", groups.size());
        gfx.text(font, countStr,
                panelX + PANEL_W - 14 - font.width(countStr), panelY + 11, 0xFFAAAAAA);

        gfx.fill(panelX + 8, panelY + TITLE_H, panelX + PANEL_W - 8, panelY + TITLE_H + 1,
                0xFF333333);

        // In name mode the list is hidden and the label sits 16 pixels above the edit box.
        if (showNameField) {
            String label = (renaming != null)
                    ? "glowblock.gui.rename_group_label"
                    : "glowblock.gui.new_group_label";
            gfx.centeredText(font, Component.translatable(label),
                    this.width / 2, panelY + panelH / 2 - 36, 0xFFCCCCCC);
            super.extractRenderState(gfx, mouseX, mouseY, delta);
            return;
        }

        int listTop = panelY + TITLE_H + 8;
        if (groups.isEmpty()) {
            gfx.centeredText(font, Component.translatable("glowblock.gui.no_groups"),
                    this.width / 2, listTop + 40, 0xFF888888);
            gfx.centeredText(font, Component.translatable("glowblock.gui.create_group_hint"),
                    this.width / 2, listTop + 56, 0xFF666666);
        } else {
            for (int i = 0; i < VISIBLE_ROWS; i++) {
                int idx = i + scrollOffset;
                if (idx >= groups.size())
                    break;
                GlowGroup g = groups.get(idx);
                int ry = listTop + i * ROW_H;

                // Abwechselnde Hintergründe
                int rowBg = (i % 2 == 0) ? 0x20FFFFFF : 0x10FFFFFF;
                // Two pixels short of ROW_H, which leaves a gap between rows.
                gfx.fill(panelX + 8, ry, panelX + PANEL_W - 8, ry + ROW_H - 2, rowBg);

                // Farb-Swatch (Vorschau des Gruppenstils)
                int swX = panelX + 16;
                // Offset 7 roughly centres the 16-pixel swatch in the row.
                int swY = ry + 7;
                GlowConfigScreen.drawSpecSwatch(gfx, swX, swY, 16, 16, g.getSpec());

                // Gruppenname + Blockanzahl
                gfx.text(font, g.getName(), panelX + 40, ry + 10, 0xFFDDDDDD);
                String blockCountStr = I18n.get("glowblock.gui.blocks_count", g.size());
                // The count sits 10 pixels after the rendered width of the name.
                gfx.text(font, blockCountStr, panelX + 40 + font.width(g.getName()) + 10, ry + 10, 0xFF888888);
            }
        }

        gfx.fill(panelX + 8, panelY + panelH - FOOTER_H + 6, panelX + PANEL_W - 8,
                panelY + panelH - FOOTER_H + 7, 0xFF333333);

        super.extractRenderState(gfx, mouseX, mouseY, delta);

        // Block-Icons NACH super.extractRenderState() zeichnen,
        // damit sie über den Button-Widgets liegen.
        if (!groups.isEmpty()) {
            for (int i = 0; i < VISIBLE_ROWS; i++) {
                int idx = i + scrollOffset;
                if (idx >= groups.size())
                    break;
                GlowGroup g = groups.get(idx);
                int ry = listTop + i * ROW_H;
                int iconX = panelX + 150;
                int shown = 0;
                for (String blockId : g.getBlockIds()) {
                    // Invalid ids and icons that throw do not count towards the five.
                    if (shown >= 5)
                        break; // max 5 Icons
                    Identifier id = Identifier.tryParse(blockId);
                    if (id != null && BuiltInRegistries.BLOCK.containsKey(id)) {
                        try {
                            gfx.item(new ItemStack(BuiltInRegistries.BLOCK.getValue(id)),
                                    iconX + shown * 18, ry + 7);
                            shown++;
                        } catch (Exception ignored) {
                            // Item-Icon nicht verfügbar — überspringen
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double scrollX, double scrollY) {
        // In name mode scrolling is consumed without moving the list.
        if (showNameField)
            return true;
        int maxScroll = Math.max(0, groups.size() - VISIBLE_ROWS);
        // Positive scrollY (wheel up) lowers the offset, and the result is clamped to
        // 0..maxScroll. The cast truncates, e.g. 2 - 0.5 = 1.5 becomes 1.
        scrollOffset = (int) Math.max(0, Math.min(maxScroll, scrollOffset - scrollY));
        rebuild();
        return true;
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
