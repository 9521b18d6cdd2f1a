/*
 * Registers the realm block entity type under the bgmfieldmod namespace through a deferred
 * register, built lazily from RealmBlockEntity's constructor and bound to the realm block.
 */
package com.example.examplemod.content;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlockEntities {
    private ModBlockEntities() {
    }

    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "bgmfieldmod");

    /**
     * ModBlocks.REALM_BLOCK.get() is resolved only when this supplier runs during registration,
     * which happens after blocks have been registered.
     */
    public static final RegistryObject<BlockEntityType<RealmBlockEntity>> REALM_BLOCK_ENTITY =
            BLOCK_ENTITIES.register("realm_block", () ->
                    BlockEntityType.Builder.m_155273_(RealmBlockEntity::new, ModBlocks.REALM_BLOCK.get()).m_58966_(null)
            );
}
