// Stand-in for the game's built-in registries (Minecraft 1.20.1).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Holds six registries, while the game's class declares dozens, from entity types to recipe
 * serializers.
 */
public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = create("block");
    public static final Registry<Item> f_257033_ = create("item");
    public static final Registry<BlockEntityType<?>> f_256922_ = create("block_entity_type");
    public static final Registry<MenuType<?>> f_256818_ = create("menu");
    public static final Registry<ParticleType<?>> f_257034_ = create("particle_type");
    public static final Registry<SoundEvent> f_256894_ = create("sound_event");

    static {
        Blocks.bootstrap();
        SoundEvents.bootstrap();
        ParticleTypes.bootstrap();
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(String name) {
        return new Registry<>(ResourceKey.m_135788_(new ResourceLocation(name)));
    }
}
