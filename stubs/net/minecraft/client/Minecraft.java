// Stand-in for Minecraft's client: the level, the player, the open screen, the camera, the
// clipboard, resources on the classpath and the single-player world's name. No rendering.
package net.minecraft.client;

import java.net.URL;
import java.util.Optional;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class Minecraft {
    /** The scaled window size that screens are laid out in. */
    public static final int WIDTH = 640, HEIGHT = 360;
    private static final Minecraft INSTANCE = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public Screen screen;
    public final Font font = new Font();
    public final GameRenderer gameRenderer = new GameRenderer();
    public final KeyboardHandler keyboardHandler = new KeyboardHandler();
    private final ResourceManager resourceManager = new ResourceManager();
    /** The single-player world that is open, or null. */
    public String worldName;

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    /** Shows a screen (null returns to the game). */
    public void setScreenAndShow(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The stand-in plays single-player worlds only. */
    public IntegratedServer getSingleplayerServer() {
        return worldName == null ? null : new IntegratedServer(new WorldData(worldName));
    }

    public ServerData getCurrentServer() {
        // This is always null here; Minecraft returns the joined server's data while in
        // multiplayer.
        return null;
    }

    public class GameRenderer {
        public Camera mainCamera() {
            return new Camera();
        }
    }

    /** The camera sits at the player's eyes. */
    public class Camera {
        public Vec3 position() {
            return player.getEyePosition(1.0f);
        }
    }

    public static class KeyboardHandler {
        private String clipboard = "";

        public String getClipboard() {
            return clipboard;
        }

        public void setClipboard(String text) {
            clipboard = text;
        }
    }

    /** Resources are the files under assets/<namespace>/ on the classpath. */
    public static class ResourceManager {
        public Optional<URL> getResource(Identifier id) {
            return Optional.ofNullable(Minecraft.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath()));
        }
    }

    public record IntegratedServer(WorldData getWorldData) {
    }

    public record WorldData(String getLevelName) {
    }

    public static class ServerData {
        public String ip;
    }
}
