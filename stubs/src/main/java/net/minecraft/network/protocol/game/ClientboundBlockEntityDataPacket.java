// Stand-in for the game's block entity data packet (Minecraft 1.20.1).
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Sends no block entity type, which the game's packet carries beside the position and tag.
 */
public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    @Nullable
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, @Nullable CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** Carries the block entity's update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity be) {
        CompoundTag tag = be.m_5995_();
        return new ClientboundBlockEntityDataPacket(be.m_58899_(), tag.m_128456_() ? null : tag);
    }

    public BlockPos m_131703_() {
        return pos;
    }

    @Nullable
    public CompoundTag m_131708_() {
        return tag;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleBlockEntityData(this);
    }
}
