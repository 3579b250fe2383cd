// Stand-in for Minecraft's TagKey: names a tag; members are set on the blocks by Blocks.
package net.minecraft.tags;

import net.minecraft.resources.Identifier;

public record TagKey<T>(Identifier location) {
}
