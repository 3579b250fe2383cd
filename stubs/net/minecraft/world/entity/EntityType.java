// Stand-in for Minecraft's EntityType: the stand-in game has no entity types.
package net.minecraft.world.entity;

public final class EntityType {
    private EntityType() {
    }
}
