// Stand-in for the game's registry lookup (Minecraft 1.20.1).
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface HolderGetter<T> {
    Optional<T> lookup(ResourceLocation id);
}
