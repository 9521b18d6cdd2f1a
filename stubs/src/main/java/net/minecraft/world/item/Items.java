// Stand-in for the game's item list (Minecraft 1.20.1): air and a block item for each host block.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * A plain Item here; the game's air item is tied to the air block.
     */
    public static final Item f_41852_ = BuiltInRegistries.f_257033_.register(new ResourceLocation("air"), new Item(new Item.Properties()));
    public static final Item f_42594_ = block(Blocks.f_50069_);
    public static final Item f_41904_ = block(Blocks.f_50058_);

    private Items() {
    }

    private static Item block(Block block) {
        return BuiltInRegistries.f_257033_.register(BuiltInRegistries.f_256975_.m_7981_(block), new BlockItem(block, new Item.Properties()));
    }

    public static void bootstrap() {
    }
}
