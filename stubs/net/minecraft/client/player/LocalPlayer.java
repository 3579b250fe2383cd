// Stand-in for Minecraft's LocalPlayer: the player's position, view, sneak flag and chat.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class LocalPlayer extends Entity {
    private boolean shiftKeyDown;

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    /** Chat lines print as "[chat] ...". */
    public void sendSystemMessage(Component message) {
        // Printed to standard output, while Minecraft shows the message in the chat window.
        System.out.println("[chat] " + message.getString());
    }
}
