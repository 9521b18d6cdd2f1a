// Stand-in for the game's client-side packet handler (Minecraft 1.20.1).
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
    void handle(GamePackets.Login packet);

    void handle(GamePackets.LevelData packet);

    void handle(GamePackets.BlockUpdate packet);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handle(GamePackets.SystemChat packet);

    void handle(GamePackets.CustomPayload packet);

    void handle(GamePackets.OpenScreen packet);

    void handle(GamePackets.ContainerClose packet);

    void handle(GamePackets.PlayerPosition packet);

    void handleResourcePack(ClientboundResourcePackPacket packet);
}
