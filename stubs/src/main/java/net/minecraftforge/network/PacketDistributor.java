// Stand-in for Forge 47: where a channel message goes.
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class PacketDistributor<T> {
    /**
     * Only this target exists here; Forge also has ALL, SERVER and tracking targets.
     */
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    private PacketDistributor() {
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(packet -> ((ServerPlayer) input.get()).f_8906_.m_9829_(packet));
    }

    public static final class PacketTarget {
        private final Consumer<Packet<?>> sender;

        PacketTarget(Consumer<Packet<?>> sender) {
            this.sender = sender;
        }

        public void send(Packet<?> packet) {
            sender.accept(packet);
        }
    }
}
