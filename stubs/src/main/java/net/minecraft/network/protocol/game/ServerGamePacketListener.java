// Stand-in for the game's server-side packet handler (Minecraft 1.20.1).
package net.minecraft.network.protocol.game;

public interface ServerGamePacketListener {
    void handle(GamePackets.CustomPayload packet);
}
