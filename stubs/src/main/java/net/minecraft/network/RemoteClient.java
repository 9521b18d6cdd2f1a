// Stand-in for another player's game client: it decodes what the server sends it and keeps it
// in order (channel messages as their decoded objects), so a test can read what that player got.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraftforge.network.NetworkRegistry;

public class RemoteClient implements ClientGamePacketListener {
    public final List<Object> received = new ArrayList<>();

    public <T> List<T> received(Class<T> type) {
        return received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    @Override
    public void handle(GamePackets.Login packet) {
        received.add(packet);
    }

    @Override
    public void handle(GamePackets.LevelData packet) {
        received.add(packet);
    }

    @Override
    public void handle(GamePackets.BlockUpdate packet) {
        received.add(packet);
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        received.add(packet);
    }

    @Override
    public void handle(GamePackets.SystemChat packet) {
        received.add(packet);
    }

    @Override
    public void handle(GamePackets.CustomPayload packet) {
        received.add(NetworkRegistry.channel(packet.channel()).decode(packet.data()));
    }

    @Override
    public void handle(GamePackets.OpenScreen packet) {
        received.add(packet);
    }

    @Override
    public void handle(GamePackets.ContainerClose packet) {
        received.add(packet);
    }

    /**
     * Drops position packets, so they never show in received; the game's client moves its player
     * to the sent position and confirms the teleport.
     */
    @Override
    public void handle(GamePackets.PlayerPosition packet) {
    }

    @Override
    public void handleResourcePack(ClientboundResourcePackPacket packet) {
        received.add(packet);
    }
}
