/*
 * Declares the realm block and its item through two deferred registers, both in the bgmfieldmod
 * namespace and both named realm_block. The item's supplier resolves the block lazily, so both
 * registers must be attached before registration runs.
 */
package com.example.examplemod.content;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    private ModBlocks() {
    }

    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "bgmfieldmod");

    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "bgmfieldmod");

    /**
     * The supplier runs only at registration time, and RealmBlock adds its own VISUAL state
     * property on top of these properties.
     */
    public static final RegistryObject<Block> REALM_BLOCK = BLOCKS.register("realm_block", () ->
            new RealmBlock(
                    BlockBehaviour.Properties.m_284310_()
                            .m_284180_(MapColor.f_283889_)
                            .m_60978_(3.0f)
                            .m_60999_()
            )
    );

    /**
     * The item uses the same id as the block so that it places it; REALM_BLOCK.get() works here
     * only because block registration comes before item registration.
     */
    public static final RegistryObject<Item> REALM_BLOCK_ITEM = ITEMS.register("realm_block", () ->
            new BlockItem(REALM_BLOCK.get(), new Item.Properties())
    );
}
