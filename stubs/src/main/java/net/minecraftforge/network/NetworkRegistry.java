// Stand-in for Forge 47: the mod channels and their protocol-version check at connection.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

import org.jetbrains.annotations.Nullable;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    public static SimpleChannel channel(ResourceLocation name) {
        SimpleChannel c = CHANNELS.get(name);
        if (c == null) throw new IllegalStateException("Unknown channel " + name);
        return c;
    }

    /** The versions this game's channels speak, as a connecting client of the same build sends them. */
    public static Map<ResourceLocation, String> localVersions() {
        Map<ResourceLocation, String> versions = new LinkedHashMap<>();
        CHANNELS.forEach((name, c) -> versions.put(name, c.version()));
        return versions;
    }

    /** Null when the server and a client with these channel versions accept each other, else the reason. */
    @Nullable
    public static String checkConnection(Map<ResourceLocation, String> clientVersions) {
        for (Map.Entry<ResourceLocation, SimpleChannel> e : CHANNELS.entrySet()) {
            String clientVersion = clientVersions.get(e.getKey());
            SimpleChannel c = e.getValue();
            // A client that lacks a channel is always refused here, whereas Forge lets the
            // channel's accept predicates decide on an absent channel, so optional channels can
            // pass.
            if (clientVersion == null || !c.serverAccepts(clientVersion) || !c.clientAccepts(c.version())) {
                return "Channel " + e.getKey() + " mismatch: server " + c.version() + ", client " + clientVersion;
            }
        }
        return null;
    }

    public static class ChannelBuilder {
        private ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted;
        private Predicate<String> serverAccepted;

        public static ChannelBuilder named(ResourceLocation name) {
            ChannelBuilder b = new ChannelBuilder();
            b.name = name;
            return b;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        public SimpleChannel simpleChannel() {
            SimpleChannel channel = new SimpleChannel(name, version, clientAccepted, serverAccepted);
            // A second channel with the same name silently replaces the first here, whereas Forge
            // refuses duplicate channel names.
            CHANNELS.put(name, channel);
            return channel;
        }
    }
}
