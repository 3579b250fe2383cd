// Stand-in for Fabric API's FabricClientCommandSource: command feedback goes to chat.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    public void sendFeedback(Component message) {
        Minecraft.getInstance().player.sendSystemMessage(message);
    }
}
