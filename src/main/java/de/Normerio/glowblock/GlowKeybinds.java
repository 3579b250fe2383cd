/*
 * Registers a client key binding in its own category and checks it at the end of every client
 * tick, opening the glow configuration screen on a press. register() must run once, since it
 * assigns openGuiKey, which the tick callback reads.
 */
package de.Normerio.glowblock;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

public final class GlowKeybinds {

    private static final KeyMapping.Category CATEGORY = KeyMapping.Category.register(
            Identifier.fromNamespaceAndPath("glowblock", "main"));

    /**
     * Assigned by register() and read only inside the tick callback.
     */
    private static KeyMapping openGuiKey;

    private GlowKeybinds() {}

    public static void register() {
        // Standardtaste: G (GLFW-Keycode 71)
        openGuiKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.glowblock.open_gui",
                InputConstants.Type.KEYSYM,
                71,
                CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop drains every press queued since the last tick, so no stale presses carry
            // over into later ticks.
            while (openGuiKey.consumeClick()) {
                // Nur öffnen, wenn gerade kein anderes Fenster offen ist.
                if (client.screen == null) {
                    client.setScreenAndShow(new GlowConfigScreen());
                }
            }
        });
    }
}
