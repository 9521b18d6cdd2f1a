// Stand-in for the game's network connection (Minecraft 1.20.1): the link between a server player
// and its game client. Packets wait in each direction until the receiving side's tick handles them.
package net.minecraft.network;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

public class Connection {
    private final Deque<Packet<?>> toClient = new ArrayDeque<>();
    private final Deque<Packet<?>> toServer = new ArrayDeque<>();
    private final ClientGamePacketListener clientListener;
    private ServerGamePacketListener serverListener;

    public Connection(ClientGamePacketListener clientListener) {
        this.clientListener = clientListener;
    }

    public ClientGamePacketListener clientListener() {
        return clientListener;
    }

    public void setServerListener(ServerGamePacketListener serverListener) {
        this.serverListener = serverListener;
    }

    /**
     * Only queues the packet until flushToClient runs; the game's connection sends it through its
     * Netty channel.
     */
    public void sendToClient(Packet<?> packet) {
        toClient.add(packet);
    }

    public void sendToServer(Packet<?> packet) {
        toServer.add(packet);
    }

    @SuppressWarnings("unchecked")
    public void flushToClient() {
        Packet<?> p;
        while ((p = toClient.poll()) != null) ((Packet<Object>) p).m_5797_(clientListener);
    }

    @SuppressWarnings("unchecked")
    public void flushToServer() {
        Packet<?> p;
        while ((p = toServer.poll()) != null) {
            if (serverListener != null) ((Packet<Object>) p).m_5797_(serverListener);
        }
    }
}
