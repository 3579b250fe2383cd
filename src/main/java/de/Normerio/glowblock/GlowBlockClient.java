/*
 * Sets up the client side at startup: registers commands, vision, invalidation and rendering,
 * loads the config, then registers the GUI and quick-add key mappings in a shared category. A tick
 * callback at the end of each client tick first ticks config, waypoints and stats, then handles
 * queued presses of both keys. A JVM shutdown hook saves config, waypoints and stats one more time
 * on exit.
 */
package de.Normerio.glowblock;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.resources.Identifier;

/**
 * Clientseitiger Einstieg — registriert Befehle, Renderer, Tastenbelegungen
 * (Konfigurations-GUI, Quick-Add) und das Speichern beim Beenden.
 */
public class GlowBlockClient implements ClientModInitializer {

    private static KeyMapping openGuiKey;
    private static KeyMapping quickAddKey;

    @Override
    public void onInitializeClient() {
        GlowCommand.register();
        GlowVision.register();
        GlowInvalidation.register();
        GlowRenderer.register();
        GlowConfig.load();

        KeyMapping.Category glowCategory =
                KeyMapping.Category.register(Identifier.tryParse("glowblock:glowblock"));

        openGuiKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                "key.glowblock.gui",
                InputConstants.Type.KEYBOARD,
                10,
                glowCategory
            )
        );
        // Quick-add key (handled by GlowQuickAdd).
        quickAddKey = KeyMappingHelper.registerKeyMapping(
            new KeyMapping(
                "key.glowblock.quickadd",
                InputConstants.Type.KEYBOARD,
                11,
                glowCategory
            )
        );

        // Tick config, waypoints and stats each client tick, then handle key presses.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            GlowConfig.tick();
            GlowWaypoints.tick();
            GlowStats.tick();

            // The while loops drain every press queued since the last tick, so each press is
            // handled and each GUI press opens a new GlowConfigScreen.
            while (openGuiKey.consumeClick()) {
                client.setScreenAndShow(new GlowConfigScreen());
            }
            while (quickAddKey.consumeClick()) {
                GlowQuickAdd.trigger(client);
            }
        });

        // Flush once more on game exit so nothing pending is lost.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            // Runs on the shutdown hook's own thread, not the client thread.
            GlowConfig.saveNow();
            GlowWaypoints.saveNow();
            GlowStats.saveNow();
        }));

        GlowBlockMod.LOGGER.info("GlowBlock client initialized \u2014 [G] key + [H] quick add + /glow stats active.");
    }
}
