// Stand-in for the game's server side of a player's connection (Minecraft 1.20.1).
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;

public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    public final Connection f_9742_;
    public final ServerPlayer f_9743_;

    public ServerGamePacketListenerImpl(Connection connection, ServerPlayer player) {
        this.f_9742_ = connection;
        this.f_9743_ = player;
        connection.setServerListener(this);
    }

    public void m_9829_(Packet<?> packet) {
        f_9742_.sendToClient(packet);
    }

    @Override
    public void handle(GamePackets.CustomPayload packet) {
        NetworkRegistry.channel(packet.channel()).handle(packet.data(), new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, f_9743_));
    }
}
