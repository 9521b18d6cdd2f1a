/*
 * Container menu for a realm block that holds only the block's position and has no slots. It stays
 * valid only while the player's level still has the realm block at that position and the player is
 * close enough to the block's centre.
 */
package com.example.examplemod.content.menu;

import com.example.examplemod.content.ModBlocks;
import com.example.examplemod.content.ModMenus;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

public final class RealmBlockMenu extends AbstractContainerMenu {
    private final BlockPos blockPos;

    /**
     * Buffer constructor reads the position with m_130135_ and passes it to the position
     * constructor, so both paths build the menu under ModMenus.REALM_MENU.
     */
    public RealmBlockMenu(int containerId, Inventory inv, FriendlyByteBuf data) {
        this(containerId, inv, data.m_130135_());
    }

    public RealmBlockMenu(int containerId, Inventory inv, BlockPos pos) {
        super(ModMenus.REALM_MENU.get(), containerId);
        this.blockPos = pos;
    }

    public BlockPos getBlockPos() {
        return blockPos;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu closes if the level is null or the block at blockPos is no longer the realm
        // block, for example after it is broken.
        if (player.m_9236_() == null) return false;
        if (!player.m_9236_().m_8055_(blockPos).m_60713_(ModBlocks.REALM_BLOCK.get())) {
            return false;
        }
        // Compares m_20275_ of the block centre against 64.0. For a block at (10, 64, -3) the
        // centre passed is (10.5, 64.5, -2.5).
        return player.m_20275_(blockPos.m_123341_() + 0.5, blockPos.m_123342_() + 0.5, blockPos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public MenuType<?> m_6772_() {
        return super.m_6772_();
    }
}
