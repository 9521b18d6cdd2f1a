// Stand-in for the game's block list (Minecraft 1.20.1): the few vanilla blocks the host needs.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block f_50016_ = register("air");
    public static final Block f_50069_ = register("stone");
    public static final Block f_50493_ = register("dirt");
    public static final Block f_50058_ = register("glass");
    public static final Block f_50705_ = register("oak_planks");

    static {
        Items.bootstrap();
    }

    private Blocks() {
    }

    private static Block register(String name) {
        // Default properties for every block; the game gives each its own strength and sound.
        return BuiltInRegistries.f_256975_.register(new ResourceLocation(name), new Block(BlockBehaviour.Properties.m_284310_()));
    }

    public static void bootstrap() {
    }
}
