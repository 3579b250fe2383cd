// Stand-in for Mod Menu's list of mods: the screen whose Configure button opens a mod's config.
package com.terraformersmc.modmenu.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModsScreen extends Screen {
    public ModsScreen(Screen parent) {
        // The parent is ignored here; Mod Menu's screen keeps it to return to.
        super(Component.literal("Mods"));
    }
}
