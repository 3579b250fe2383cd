// Stand-in for Fabric API's ClientPlayerBlockBreakEvents: runs after the player broke a block.
package net.fabricmc.fabric.api.event.client.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Unlike Fabric's event, AFTER has no invoker; it only keeps its listeners.
 */
public final class ClientPlayerBlockBreakEvents {
    public static final Event<After> AFTER = new Event<>();

    private ClientPlayerBlockBreakEvents() {
    }

    public interface After {
        void afterBlockBreak(ClientLevel level, LocalPlayer player, BlockPos pos, BlockState state);
    }
}
