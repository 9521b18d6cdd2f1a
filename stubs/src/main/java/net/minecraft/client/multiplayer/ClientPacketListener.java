// Stand-in for the game's client packet handler (Minecraft 1.20.1): applies what the server sends
// to the client's level, player, menus and channels.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;

/**
 * Applies each server packet at once on the calling thread, whereas the game first moves handling
 * to its main thread.
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private Connection connection;

    public ClientPacketListener(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void m_104955_(Packet<?> packet) {
        connection.sendToServer(packet);
    }

    @Override
    public void handle(GamePackets.Login packet) {
        ClientLevel level = new ClientLevel(packet.dimension());
        minecraft.f_91073_ = level;
        if (minecraft.f_91074_ == null) {
            minecraft.f_91074_ = new LocalPlayer(level, new com.mojang.authlib.GameProfile(packet.playerId(), packet.name()));
        } else {
            minecraft.f_91074_.setLevel(level);
        }
        minecraft.f_91074_.permissionLevel = packet.permissionLevel();
    }

    @Override
    public void handle(GamePackets.LevelData packet) {
        for (int i = 0; i < packet.positions().size(); i++) {
            minecraft.f_91073_.m_7731_(packet.positions().get(i), packet.states().get(i), 0);
        }
        for (CompoundTag tag : packet.blockEntityTags()) {
            BlockEntity be = minecraft.f_91073_.m_7702_(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")));
            if (be != null) be.handleUpdateTag(tag);
        }
    }

    @Override
    public void handle(GamePackets.BlockUpdate packet) {
        minecraft.f_91073_.m_7731_(packet.pos(), packet.state(), 0);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        BlockEntity be = minecraft.f_91073_.m_7702_(packet.m_131703_());
        if (be != null) be.onDataPacket(connection, packet);
    }

    @Override
    public void handle(GamePackets.SystemChat packet) {
        minecraft.f_91074_.m_5661_(packet.content(), packet.overlay());
    }

    @Override
    public void handle(GamePackets.CustomPayload packet) {
        NetworkRegistry.channel(packet.channel()).handle(packet.data(), new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null));
    }

    @Override
    public void handle(GamePackets.OpenScreen packet) {
        minecraft.f_91074_.f_36096_ = packet.type().create(packet.containerId(), minecraft.f_91074_.m_150109_(), new FriendlyByteBuf(packet.extraData()));
        MenuScreens.open(minecraft, packet.type(), minecraft.f_91074_.f_36096_, packet.title());
    }

    @Override
    public void handle(GamePackets.ContainerClose packet) {
        minecraft.f_91074_.f_36096_ = minecraft.f_91074_.f_36095_;
        minecraft.m_91152_(null);
    }

    /**
     * Sets the position outright; the game also applies relative flags and confirms the teleport
     * to the server.
     */
    @Override
    public void handle(GamePackets.PlayerPosition packet) {
        minecraft.f_91074_.m_6034_(packet.x(), packet.y(), packet.z());
        minecraft.f_91074_.m_20260_(packet.shiftKeyDown());
    }

    /**
     * Only stores the request; the game checks it and downloads it or asks the player.
     */
    @Override
    public void handleResourcePack(ClientboundResourcePackPacket packet) {
        minecraft.resourcePackRequest = packet;
    }
}
