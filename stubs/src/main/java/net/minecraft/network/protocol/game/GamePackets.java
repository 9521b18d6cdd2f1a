// Stand-in for the game's play packets (Minecraft 1.20.1) that the host sends between the server
// and a client: login, the level's blocks, block changes, chat, channel payloads, menus, position.
package net.minecraft.network.protocol.game;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class GamePackets {
    private GamePackets() {
    }

    /** Joining a level: the client makes a new level for the dimension and its player in it. */
    public record Login(UUID playerId, String name, ResourceKey<Level> dimension, int permissionLevel) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    /** Every block of the level with the update tags of its block entities, as chunks are sent. */
    public record LevelData(List<BlockPos> positions, List<BlockState> states, List<CompoundTag> blockEntityTags) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    public record BlockUpdate(BlockPos pos, BlockState state) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    public record SystemChat(Component content, boolean overlay) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    /** A mod channel's message as bytes, in either direction. */
    public record CustomPayload(ResourceLocation channel, byte[] data) implements Packet<Object> {
        /**
         * One record serves both directions here, while the game has separate clientbound and
         * serverbound custom payload packets.
         */
        @Override
        public void m_5797_(Object l) {
            if (l instanceof ClientGamePacketListener c) c.handle(this);
            else ((ServerGamePacketListener) l).handle(this);
        }
    }

    public record OpenScreen(int containerId, MenuType<?> type, Component title, byte[] extraData) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    public record ContainerClose(int containerId) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }

    public record PlayerPosition(double x, double y, double z, boolean shiftKeyDown) implements Packet<ClientGamePacketListener> {
        @Override
        public void m_5797_(ClientGamePacketListener l) {
            l.handle(this);
        }
    }
}
