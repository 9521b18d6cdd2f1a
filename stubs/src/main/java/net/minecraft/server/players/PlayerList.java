// Stand-in for the game's player list (Minecraft 1.20.1): joining players, their levels and operators.
package net.minecraft.server.players;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.network.Connection;
import net.minecraft.network.RemoteClient;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.NetworkRegistry;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class PlayerList {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** An offline-mode profile: the id is derived from the name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /**
     * Logs a player in through the connection once the channel versions of both sides agree; the
     * player starts at the overworld's spawn and gets the level. Null when refused.
     */
    @Nullable
    public ServerPlayer placeNewPlayer(Connection connection, GameProfile profile, Map<ResourceLocation, String> clientChannelVersions) {
        String refusal = NetworkRegistry.checkConnection(clientChannelVersions);
        if (refusal != null) {
            LOGGER.info("Disconnecting {}: {}", profile.getName(), refusal);
            connection.sendToClient(new GamePackets.SystemChat(Component.m_237113_(refusal), false));
            return null;
        }
        ServerLevel level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.f_8906_ = new ServerGamePacketListenerImpl(connection, player);
        // A fixed spot here; the game uses the player's saved position or the world spawn.
        player.m_6034_(0.5, 64, 0.5);
        players.add(player);
        level.m_6907_().add(player);
        sendLevel(player);
        LOGGER.info("{} joined the game", profile.getName());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** Another player's game joins, whose client keeps what it receives. */
    public ServerPlayer connectRemote(String name) {
        Connection connection = new Connection(new RemoteClient());
        return placeNewPlayer(connection, offlineProfile(name), NetworkRegistry.localVersions());
    }

    public static RemoteClient client(ServerPlayer player) {
        return (RemoteClient) player.f_8906_.f_9742_.clientListener();
    }

    /** The level the player is in, as the client loads it: login data, all blocks, the position. */
    public void sendLevel(ServerPlayer player) {
        player.f_8906_.m_9829_(new GamePackets.Login(player.m_20148_(), player.m_36316_().getName(), player.m_9236_().m_46472_(), permissionLevel(player)));
        player.f_8906_.m_9829_(player.m_284548_().levelData());
        player.m_6021_(player.m_20185_(), player.m_20186_(), player.m_20189_());
    }

    public void m_5749_(GameProfile profile) {
        // Always level 4 here; the game uses the server's configured op level and saves ops.json.
        ops.put(profile.getId(), 4);
    }

    public void m_5750_(GameProfile profile) {
        ops.remove(profile.getId());
    }

    public int permissionLevel(ServerPlayer player) {
        return ops.getOrDefault(player.m_20148_(), 0);
    }
}
