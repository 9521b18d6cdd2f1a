// Stand-in for Forge 47's registry view over a game registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public interface IForgeRegistry<V> {
    @Nullable
    V getValue(ResourceLocation key);

    @Nullable
    ResourceLocation getKey(V value);

    boolean containsKey(ResourceLocation key);
}
