// Stand-in game client: loads the mods through their entrypoints as Fabric does, joins a world
// named "New World" with the player at 0.5 64 0.5 looking south, then reads one player action a
// line from standard input. No rendering, server or networking.
package net.minecraft.client.main;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.terraformersmc.modmenu.gui.ModsScreen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.client.player.ClientPlayerBlockBreakEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Main {
    private static final Minecraft MC = Minecraft.getInstance();
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static List<ModMenuApi> modMenuEntrypoints;
    private static double mouseX, mouseY;

    private Main() {
    }

    /**
     * Reads player actions from standard input until it ends, unlike Minecraft's Main, which
     * parses launch options and opens the game window.
     */
    public static void main(String[] args) throws IOException {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            run(line);
        }
    }

    /** Starts the mods ("main", "client", then "modmenu" entrypoints) and joins "New World". */
    public static void start() {
        FabricLoader loader = FabricLoader.getInstance();
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        modMenuEntrypoints = loader.getEntrypoints("modmenu", ModMenuApi.class);
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners()) {
            // The registry access argument is null here, whereas Fabric passes a command build
            // context that argument types such as block or item arguments need.
            callback.register(COMMANDS, null);
        }
        MC.player = new LocalPlayer();
        MC.player.moveTo(0.5, 64, 0.5, 0, 0);
        joinWorld("New World", "minecraft:overworld");
    }

    private static void joinWorld(String name, String dimension) {
        MC.worldName = name;
        MC.level = new ClientLevel(ResourceKey.create(Registries.DIMENSION, id(dimension)));
    }

    /** Runs one line; a mistyped line prints a one-line error and the client goes on. */
    public static void run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            switch (a[0]) {
                case "" -> { }
                case "setblock" -> MC.level.setBlock(pos(a, 1), state(arg(a, 4)));
                case "fill" -> {
                    BlockPos from = pos(a, 1), to = pos(a, 4);
                    BlockState state = state(arg(a, 7));
                    for (int x = Math.min(from.getX(), to.getX()); x <= Math.max(from.getX(), to.getX()); x++)
                        for (int y = Math.min(from.getY(), to.getY()); y <= Math.max(from.getY(), to.getY()); y++)
                            for (int z = Math.min(from.getZ(), to.getZ()); z <= Math.max(from.getZ(), to.getZ()); z++)
                                MC.level.setBlock(new BlockPos(x, y, z), state);
                }
                case "tp" -> MC.player.moveTo(num(a, 1), num(a, 2), num(a, 3),
                        a.length > 5 ? (float) num(a, 4) : MC.player.getYRot(), a.length > 5 ? (float) num(a, 5) : MC.player.getXRot());
                case "shift" -> MC.player.setShiftKeyDown(arg(a, 1).equals("on"));
                case "tick" -> tick(a.length > 1 ? (int) num(a, 1) : 1);
                case "key" -> {
                    if (MC.screen == null) KeyMappingHelper.registered().forEach(k -> k.press(arg(a, 1).charAt(0)));
                }
                case "break" -> {
                    BlockPos pos = pos(a, 1);
                    BlockState broken = MC.level.getBlockState(pos);
                    MC.level.setBlock(pos, Blocks.AIR.defaultBlockState());
                    for (ClientPlayerBlockBreakEvents.After after : ClientPlayerBlockBreakEvents.AFTER.listeners()) {
                        after.afterBlockBreak(MC.level, MC.player, pos, broken);
                    }
                }
                case "world" -> {
                    int end = a.length > 2 && a[a.length - 1].contains(":") ? a.length - 1 : a.length;
                    joinWorld(end > 1 ? String.join(" ", Arrays.copyOfRange(a, 1, end)) : arg(a, 1),
                            end < a.length ? a[end] : "minecraft:overworld");
                }
                case "click" -> {
                    mouse(a);
                    screen().mouseClicked(new MouseButtonEvent(mouseX, mouseY, a.length > 3 ? (int) num(a, 3) : 0), false);
                }
                case "drag" -> {
                    double fromX = mouseX, fromY = mouseY;
                    mouse(a);
                    screen().mouseDragged(new MouseButtonEvent(mouseX, mouseY, 0), mouseX - fromX, mouseY - fromY);
                }
                case "release" -> {
                    mouse(a);
                    screen().mouseReleased(new MouseButtonEvent(mouseX, mouseY, 0));
                }
                case "scroll" -> {
                    mouse(a);
                    screen().mouseScrolled(mouseX, mouseY, 0, num(a, 3));
                }
                case "type" -> screen().charTyped(line.trim().substring(4).trim());
                case "backspace" -> screen().backspace();
                case "escape" -> screen().onClose();
                case "widgets" -> {
                    for (AbstractWidget widget : screen().children()) System.out.println(widget);
                }
                case "screenshot" -> {
                    GuiGraphicsExtractor gfx = new GuiGraphicsExtractor(Minecraft.WIDTH, Minecraft.HEIGHT);
                    screen().extractRenderState(gfx, (int) mouseX, (int) mouseY, 0);
                    gfx.save(Path.of(arg(a, 1)));
                }
                case "gizmos" -> {
                    for (GizmoProperties gizmo : Gizmos.live()) System.out.println(gizmo);
                }
                case "creative" -> {
                    CreativeModeTab tab = CreativeModeTabs.vanillaContents(CreativeModeTabs.BUILDING_BLOCKS);
                    for (CreativeModeTabEvents.ModifyOutput listener : CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.BUILDING_BLOCKS).listeners()) {
                        listener.modifyOutput(tab);
                    }
                    for (Item item : tab.getDisplayItems()) System.out.println("[creative] " + BuiltInRegistries.ITEM.getKey(item));
                }
                case "modmenu" -> {
                    ModsScreen mods = new ModsScreen(MC.screen);
                    MC.setScreenAndShow(mods);
                    MC.setScreenAndShow(modMenuEntrypoints.get(0).getModConfigScreenFactory().create(mods));
                }
                case "open" -> MC.setScreenAndShow(newScreen(arg(a, 1)));
                case "clipboard" -> {
                    if (a.length > 1) MC.keyboardHandler.setClipboard(line.trim().substring(9).trim());
                    else System.out.println("[clipboard] " + MC.keyboardHandler.getClipboard());
                }
                case "quit" -> System.exit(0);
                default -> {
                    if (!line.trim().startsWith("/")) throw new IllegalArgumentException("unknown action");
                    try {
                        COMMANDS.execute(line.trim().substring(1), new FabricClientCommandSource());
                    } catch (CommandSyntaxException e) {
                        // Syntax errors print as one chat line, while Fabric's client commands
                        // show them to the player as red chat text.
                        System.out.println("[chat] " + e.getMessage());
                    }
                }
            }
        } catch (IllegalArgumentException | IOException e) {
            System.out.println("error: " + line.trim() + ": " + e.getMessage());
        }
    }

    /** Ends each tick with the mods' tick listeners; gizmos live on the game clock (50 ms a tick). */
    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            MC.level.tickTime();
            for (ClientTickEvents.EndTick listener : ClientTickEvents.END_CLIENT_TICK.listeners()) {
                listener.onEndTick(MC);
            }
            Gizmos.tick();
        }
    }

    private static Screen newScreen(String className) {
        try {
            return (Screen) Class.forName(className).getConstructor(Screen.class).newInstance(MC.screen);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalArgumentException("no screen class with a (Screen parent) constructor");
        }
    }

    private static Screen screen() {
        if (MC.screen == null) throw new IllegalArgumentException("no screen is open");
        return MC.screen;
    }

    private static void mouse(String[] a) {
        mouseX = num(a, 1);
        mouseY = num(a, 2);
    }

    private static String arg(String[] a, int i) {
        if (i >= a.length) throw new IllegalArgumentException("missing argument " + i);
        return a[i];
    }

    private static double num(String[] a, int i) {
        return Double.parseDouble(arg(a, i));
    }

    private static BlockPos pos(String[] a, int i) {
        return new BlockPos((int) Math.floor(num(a, i)), (int) Math.floor(num(a, i + 1)), (int) Math.floor(num(a, i + 2)));
    }

    private static Identifier id(String text) {
        Identifier id = Identifier.tryParse(text);
        if (id == null) throw new IllegalArgumentException("invalid id " + text);
        return id;
    }

    private static BlockState state(String text) {
        Identifier id = id(text);
        if (!BuiltInRegistries.BLOCK.containsKey(id)) throw new IllegalArgumentException("unknown block " + text);
        return BuiltInRegistries.BLOCK.getValue(id).defaultBlockState();
    }
}
