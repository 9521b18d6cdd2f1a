// Stand-in for Forge 47: the context a channel message is handled in.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class NetworkEvent {
    public static class Context {
        private final NetworkDirection direction;
        @Nullable
        private final ServerPlayer sender;

        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
            this.direction = direction;
            this.sender = sender;
        }

        public NetworkDirection getDirection() {
            return direction;
        }

        /** The player who sent a message to the server; null on the client. */
        @Nullable
        public ServerPlayer getSender() {
            return sender;
        }

        /** Runs the work on the main thread; the host handles packets on it already. */
        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // Work runs on the calling thread whatever it is, while Forge hands it to the main
            // thread when called from elsewhere.
            work.run();
            return CompletableFuture.completedFuture(null);
        }

        /** The host needs no acknowledgement: every message is handled as it arrives. */
        public void setPacketHandled(boolean handled) {
        }

    }
}
