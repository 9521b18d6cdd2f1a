// Stand-in for the game's built-in registries (Minecraft 1.20.1).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("block")));

    static {
        Blocks.bootstrap();
    }

    private BuiltInRegistries() {
    }
}
