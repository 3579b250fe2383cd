package de.Normerio.glowblock;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

/**
 * ModMenu-API-Einstiegspunkt: liefert den Konfigurationsbildschirm.
 */
public class GlowModMenu implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // GlowConfigScreen is built with the Mod Menu screen as its parent.
        return GlowConfigScreen::new;
    }
}
