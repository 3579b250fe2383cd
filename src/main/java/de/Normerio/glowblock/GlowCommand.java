/*
 * Registers the client-side commands `/glow stats` and `/glow stats reset` with Fabric's client
 * command callback. The first toggles the statistics display and flags the config as changed; the
 * second clears the statistics. Each one sends translated feedback and returns 1 as its Brigadier
 * success count.
 */
package de.Normerio.glowblock;

import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.network.chat.Component;

public final class GlowCommand {
    private GlowCommand() {
    }

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(ClientCommands.literal("glow").then(
                ClientCommands.literal("stats").executes(GlowCommand::toggleStats)
                        .then(ClientCommands.literal("reset").executes(GlowCommand::resetStats))
        )));
    }

    private static int toggleStats(CommandContext<FabricClientCommandSource> ctx) {
        // The feedback below reads the state again after the toggle, so it reports the new
        // setting.
        GlowState.setStatsEnabled(!GlowState.isStatsEnabled());
        GlowConfig.markDirty();
        ctx.getSource().sendFeedback(Component.translatable(
                GlowState.isStatsEnabled() ? "glowblock.stats.enabled" : "glowblock.stats.disabled"));
        return 1;
    }

    private static int resetStats(CommandContext<FabricClientCommandSource> ctx) {
        // Changes no config setting, so `markDirty` is not called here.
        GlowStats.reset();
        ctx.getSource().sendFeedback(Component.translatable("glowblock.stats.reset"));
        return 1;
    }
}
