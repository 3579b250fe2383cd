/*
 * Casts a ray up to 128 blocks along the player's view and toggles the hit block's type in
 * GlowState: a tracked type is removed, and an untracked one is added with its saved colour. Each
 * change is followed by GlowVision.invalidateQueue and GlowConfig.markDirty, and each outcome is
 * reported as a system message.
 */
package de.Normerio.glowblock;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Quick-add hotkey: toggles the block under the crosshair as a tracked block.
 * Pressing while looking at an already-tracked block removes it.
 */
public final class GlowQuickAdd {

    /**
     * Reach is in blocks, far beyond normal interaction range.
     */
    private static final double REACH = 128.0;

    private GlowQuickAdd() {}

    public static void trigger(Minecraft client) {
        LocalPlayer player = client.player;
        ClientLevel level = client.level;
        // Nothing is done when there is no player or level, such as before a world is joined.
        if (player == null || level == null) {
            return;
        }

        Vec3 eye = player.getEyePosition(1.0f);
        Vec3 dir = player.getViewVector(1.0f);
        Vec3 end = eye.add(dir.x * REACH, dir.y * REACH, dir.z * REACH);

        // OUTLINE stops the ray at block outline shapes, and Fluid.NONE lets it pass through water
        // and lava.
        BlockHitResult hit = level.clip(new ClipContext(
                eye, end,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                player));
        if (hit.getType() != HitResult.Type.BLOCK) {
            feedback(player, Component.translatable("glowblock.quickadd.no_target"));
            return;
        }

        BlockState state = level.getBlockState(hit.getBlockPos());
        Block block = state.getBlock();
        if (block == Blocks.AIR) {
            feedback(player, Component.translatable("glowblock.quickadd.no_target"));
            return;
        }

        String name = displayName(block);

        // Removal is checked before the common-block filter, so common blocks can always be
        // untracked without shift.
        if (GlowState.isTracked(block)) {
            GlowState.removeTarget(block);
            feedback(player, Component.translatable("glowblock.quickadd.removed", name));
            GlowVision.invalidateQueue();
            GlowConfig.markDirty();
            return;
        }

        // Common blocks need an explicit shift-press.
        if (GlowBlockFilter.isCommon(state) && !player.isShiftKeyDown()) {
            feedback(player, Component.translatable("glowblock.quickadd.too_common", name));
            return;
        }

        GlowState.addTargetWithSavedColor(block);
        feedback(player, Component.translatable("glowblock.quickadd.added", name));
        GlowVision.invalidateQueue();
        GlowConfig.markDirty();
    }

    private static String displayName(Block block) {
        try {
            // If getName throws, the registry key is used as the name instead.
            return block.getName().getString();
        } catch (Exception e) {
            return String.valueOf(BuiltInRegistries.BLOCK.getKey(block));
        }
    }

    private static void feedback(LocalPlayer player, Component text) {
        if (player == null) {
            return;
        }
        player.sendSystemMessage(text);
    }
}
