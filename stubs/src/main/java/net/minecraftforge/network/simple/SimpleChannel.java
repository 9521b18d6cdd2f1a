// Stand-in for Forge 47's simple channel: each message is encoded to bytes with its
// discriminator, carried to the other side, decoded there and handled with a context.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import org.slf4j.Logger;

public class SimpleChannel {
    private static final Logger LOGGER = LogUtils.getLogger();

    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepted;
    private final Predicate<String> serverAccepted;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        this.name = name;
        this.version = version;
        this.clientAccepted = clientAccepted;
        this.serverAccepted = serverAccepted;
    }

    public String version() {
        return version.get();
    }

    public boolean clientAccepts(String serverVersion) {
        return clientAccepted.test(serverVersion);
    }

    public boolean serverAccepts(String clientVersion) {
        return serverAccepted.test(clientVersion);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    @SuppressWarnings("unchecked")
    public byte[] encode(Object msg) {
        Message<Object> m = (Message<Object>) byType.get(msg.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + msg.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(m.id);
        m.encoder.accept(msg, buf);
        return buf.toByteArray();
    }

    public Object decode(byte[] data) {
        FriendlyByteBuf buf = new FriendlyByteBuf(data);
        Message<?> m = byId.get(buf.readByte() & 0xFF);
        // An unknown discriminator throws here, whereas Forge logs it and drops the message.
        if (m == null) throw new IllegalArgumentException("Unknown discriminator on channel " + name);
        return m.decoder.apply(buf);
    }

    /** Decodes a message that arrived on one side and runs its handler there. */
    @SuppressWarnings("unchecked")
    public void handle(byte[] data, NetworkEvent.Context context) {
        Object msg = decode(data);
        Message<Object> m = (Message<Object>) byType.get(msg.getClass());
        if (m.direction != context.getDirection()) {
            LOGGER.error("Received invalid message {} on channel {} for direction {}", msg.getClass().getName(), name, context.getDirection());
            return;
        }
        m.consumer.accept(msg, () -> context);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M msg) {
        target.send(new GamePackets.CustomPayload(name, encode(msg)));
    }

    public <M> void sendToServer(M msg) {
        Minecraft.m_91087_().m_91403_().m_104955_(new GamePackets.CustomPayload(name, encode(msg)));
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs on the main thread, and the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                // With this stub's context the handler runs at once, inside handle, whereas Forge
                // queues it on the main thread when the packet arrives on a network thread.
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            Message<M> m = new Message<>(id, type, direction, encoder, decoder, consumer);
            if (channel.byId.put(id, m) != null) throw new IllegalStateException("Duplicate discriminator " + id);
            channel.byType.put(type, m);
        }
    }
}
