// Stand-in for the game's packet (Minecraft 1.20.1): handled by the listener of the receiving side.
package net.minecraft.network.protocol;

public interface Packet<T> {
    void m_5797_(T listener);
}
