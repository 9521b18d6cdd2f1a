/*
 * Sets up one versioned Forge channel and sends every realm packet through it. init registers
 * three server-to-client packets (snapshot, upsert, remove) and five client-to-server packets, and
 * the static helpers wrap their arguments into those packets. Client helpers send straight to the
 * server. Server helpers pick recipients by dimension and by squared horizontal distance from a
 * centre, ignoring height. Snapshot and upsert reach players within a realm's widest horizontal
 * radius plus NEARBY_EXTRA_RADIUS, while removal uses a fixed 500-block circle around an
 * approximate centre. init must run before any helper sends, since the helpers depend on the
 * message ids it assigns.
 */
package com.example.examplemod.network;

import com.example.examplemod.network.packet.RealmRemoveS2CPacket;
import com.example.examplemod.network.packet.RealmRequestRealmDefinitionC2SPacket;
import com.example.examplemod.network.packet.RealmSnapshotS2CPacket;
import com.example.examplemod.network.packet.RealmUpdateDisguiseC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateSettingsC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateTrackC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateVisionVisualC2SPacket;
import com.example.examplemod.network.packet.RealmUpsertS2CPacket;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class RealmNetwork {
    /**
     * Both sides advertise this string and accept only an exact match, so builds with different
     * values refuse each other when they connect. Change it whenever packet ids or layouts change.
     */
    private static final String PROTOCOL_VERSION = "23";

    private static final ResourceLocation CHANNEL_NAME;

    static {
        // Parses the namespaced channel id. A null result makes class initialisation fail with an
        // exception instead of building the channel under a null name.
        ResourceLocation rl = ResourceLocation.m_135820_("bgmfieldmod:realm");
        if (rl == null) {
            throw new IllegalStateException("Invalid channel name");
        }
        CHANNEL_NAME = rl;
    }

    /**
     * Static initialisers run in source order, so this field is built after the static block has
     * set CHANNEL_NAME. Moving it above that block would pass a null name.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder.named(CHANNEL_NAME)
            .networkProtocolVersion(() -> PROTOCOL_VERSION)
            .clientAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .serverAcceptedVersions(version -> PROTOCOL_VERSION.equals(version))
            .simpleChannel();

    /**
     * Guards init so that repeated calls return at once instead of registering the eight messages
     * again.
     */
    private static boolean initialized = false;

    private RealmNetwork() {
    }

    public static void init() {
        if (initialized) return;
        initialized = true;

        // Ids follow registration order: snapshot 0, upsert 1, remove 2, track 3, settings 4,
        // disguise 5, vision visual 6, definition request 7. Inserting or reordering a block
        // shifts every later id, so mixed builds need a new PROTOCOL_VERSION.
        int id = 0;

        // consumerMainThread runs each handler on the receiving side's main thread, not the
        // network thread.
        CHANNEL.messageBuilder(RealmSnapshotS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RealmSnapshotS2CPacket::encode)
                .decoder(RealmSnapshotS2CPacket::decode)
                .consumerMainThread(RealmSnapshotS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmUpsertS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RealmUpsertS2CPacket::encode)
                .decoder(RealmUpsertS2CPacket::decode)
                .consumerMainThread(RealmUpsertS2CPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmRemoveS2CPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(RealmRemoveS2CPacket::encode)
                .decoder(RealmRemoveS2CPacket::decode)
                .consumerMainThread(RealmRemoveS2CPacket::handle)
                .add();

        // Client-to-server messages start here, and each one carries a block position from the
        // client.
        CHANNEL.messageBuilder(RealmUpdateTrackC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RealmUpdateTrackC2SPacket::encode)
                .decoder(RealmUpdateTrackC2SPacket::decode)
                .consumerMainThread(RealmUpdateTrackC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmUpdateSettingsC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RealmUpdateSettingsC2SPacket::encode)
                .decoder(RealmUpdateSettingsC2SPacket::decode)
                .consumerMainThread(RealmUpdateSettingsC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmUpdateDisguiseC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RealmUpdateDisguiseC2SPacket::encode)
                .decoder(RealmUpdateDisguiseC2SPacket::decode)
                .consumerMainThread(RealmUpdateDisguiseC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmUpdateVisionVisualC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RealmUpdateVisionVisualC2SPacket::encode)
                .decoder(RealmUpdateVisionVisualC2SPacket::decode)
                .consumerMainThread(RealmUpdateVisionVisualC2SPacket::handle)
                .add();

        CHANNEL.messageBuilder(RealmRequestRealmDefinitionC2SPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(RealmRequestRealmDefinitionC2SPacket::encode)
                .decoder(RealmRequestRealmDefinitionC2SPacket::decode)
                .consumerMainThread(RealmRequestRealmDefinitionC2SPacket::handle)
                .add();
    }

    /**
     * Client-side helper that sends only the block position and a track id.
     */
    public static void sendUpdateTrackToServer(BlockPos pos, ResourceLocation track) {
        CHANNEL.sendToServer(new RealmUpdateTrackC2SPacket(pos, track));
    }

    /**
     * Sends every settings value in one packet. Many neighbouring parameters are int (radius,
     * radiusX, radiusZ, minY, maxY, priority and more), so a swapped argument still compiles. Keep
     * this list, the call below and the packet constructor in the same order.
     */
    public static void sendUpdateSettingsToServer(BlockPos pos,
                                                 ResourceLocation track,
                                                 boolean enabled,
                                                 RealmDefinition.Shape shape,
                                                 int radius,
                                                 int radiusX,
                                                 int radiusZ,
                                                 boolean yRangeEnabled,
                                                 int minY,
                                                 int maxY,
                                                 int priority,
                                                 int colorRgb24,
                                                 int bgmVolume0to100,
                                                 RealmDefinition.BgmMode bgmMode,
                                                 List<RealmDefinition.BgmPlaylistEntry> bgmPlaylist) {
        CHANNEL.sendToServer(new RealmUpdateSettingsC2SPacket(pos,
                track,
                enabled,
                shape,
                radius,
                radiusX,
                radiusZ,
                yRangeEnabled,
                minY,
                maxY,
                priority,
                colorRgb24,
                bgmVolume0to100,
                bgmMode,
                bgmPlaylist));
    }

    /**
     * The two disguise helpers use one packet type and differ only in the Action they carry.
     */
    public static void sendUpdateDisguiseFromHeldToServer(BlockPos pos) {
        CHANNEL.sendToServer(new RealmUpdateDisguiseC2SPacket(pos, RealmUpdateDisguiseC2SPacket.Action.SET_FROM_HELD));
    }

    public static void sendClearDisguiseToServer(BlockPos pos) {
        CHANNEL.sendToServer(new RealmUpdateDisguiseC2SPacket(pos, RealmUpdateDisguiseC2SPacket.Action.CLEAR));
    }

    /**
     * Forwards the position and 45 visual settings by position alone. Many adjacent ints (the Cm,
     * Ticks and 0to100 values) would compile if swapped, so this list, the call below and the
     * packet constructor must stay in the same order.
     */
    public static void sendUpdateVisionVisualToServer(BlockPos pos,
                                                     boolean enabled,
                                                     boolean fog,
                                                     boolean overlay,
                                                     boolean skyTint,
                                                     boolean particles,
                                                     int strength0to100,
                                                     int skyTintStrength0to100,
                                                     boolean skyTintGradient,
                                                     boolean skyTintUseRealmColor,
                                                     int skyTintColorRgb24,
                                                     boolean rangeVisual,
                                                     int rangeVisualStrength0to100,
                                                     int rangeVisualHeightBlocks,
                                                     boolean rangeVisualUseRealmColor,
                                                     int rampUpTicks,
                                                     int rampDownTicks,
                                                     ResourceLocation particleId,
                                                     int particleMode,
                                                     int particleColorRgb24,
                                                     int particleDustScale100,
                                                     int particleCount,
                                                     int particleInterval,
                                                     int particleSpreadCm,
                                                     int particleSpeedCm,
                                                     int particleYOffsetCm,
                                                     int particleSpreadJitterCm,
                                                     int particleSpeedJitterCm,
                                                     int particleVerticalSpreadCm,
                                                     int particleVerticalSpreadJitterCm,
                                                     int particleCenterBiasCm,
                                                     int particleCenterBiasJitterCm,
                                                     int riseUpSpeedCm,
                                                     int riseDriftCm,
                                                     int riseLifetimeMinTicks,
                                                     int riseLifetimeMaxTicks,
                                                     boolean precipEnabled,
                                                     int precipMode,
                                                     int precipHeightMode,
                                                     int precipType,
                                                     int precipColorRgb24,
                                                     int precipDensity,
                                                     int precipInterval,
                                                     int precipSpreadCm,
                                                     int precipFallSpeedCm,
                                                     int precipDriftCm) {
        CHANNEL.sendToServer(new RealmUpdateVisionVisualC2SPacket(pos,
                enabled,
                fog,
                overlay,
                skyTint,
                particles,
                strength0to100,
                skyTintStrength0to100,
                skyTintGradient,
                skyTintUseRealmColor,
                skyTintColorRgb24,
                rangeVisual,
                rangeVisualStrength0to100,
                rangeVisualHeightBlocks,
                rangeVisualUseRealmColor,
                rampUpTicks,
                rampDownTicks,
                particleId,
                particleMode,
                particleColorRgb24,
                particleDustScale100,
                particleCount,
                particleInterval,
                particleSpreadCm,
                particleSpeedCm,
                particleYOffsetCm,
                particleSpreadJitterCm,
                particleSpeedJitterCm,
                particleVerticalSpreadCm,
                particleVerticalSpreadJitterCm,
                particleCenterBiasCm,
                particleCenterBiasJitterCm,
                riseUpSpeedCm,
                riseDriftCm,
                riseLifetimeMinTicks,
                riseLifetimeMaxTicks,
                precipEnabled,
                precipMode,
                precipHeightMode,
                precipType,
                precipColorRgb24,
                precipDensity,
                precipInterval,
                precipSpreadCm,
                precipFallSpeedCm,
                precipDriftCm));
    }

    /**
     * Sends one player every realm in their current dimension whose widest horizontal radius,
     * widened by NEARBY_EXTRA_RADIUS, reaches the player's column. The list is sent even when it
     * is empty.
     */
    public static void sendSnapshotTo(ServerPlayer player) {
        MinecraftServer server = player.f_8924_;
        ResourceKey<Level> dim = player.m_9236_().m_46472_();

        RealmSavedData data = RealmSavedData.get(server);

        List<RealmDefinition> nearby = new ArrayList<>();
        for (RealmDefinition r : data.all()) {
            // Realms in other dimensions are skipped before any distance work.
            if (!r.dimension().equals(dim)) continue;
            // Widening to long keeps the squares exact, because an int difference above 46,340
            // would overflow when squared.
            long dx = (long) r.center().m_123341_() - player.m_20183_().m_123341_();
            long dz = (long) r.center().m_123343_() - player.m_20183_().m_123343_();
            long dist2 = dx * dx + dz * dz;
            long max = r.maxHorizontalRadius();
            max = max + NEARBY_EXTRA_RADIUS;
            // The inclusive test on squared values avoids a square root. Example: radius 50
            // becomes 250, so the limit is 62,500. A player 150 blocks east and 200 south gives
            // 22,500 + 40,000 = 62,500, so that realm is included.
            if (dist2 <= max * max) {
                nearby.add(r);
            }
        }

        // The packet carries the dimension's location, taken with m_135782_ from the key,
        // alongside the filtered list.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RealmSnapshotS2CPacket(dim.m_135782_(), nearby));
    }

    /**
     * Sends one realm to every player in its dimension within the same widened radius that
     * sendSnapshotTo uses. Players who would get the realm in a snapshot therefore also get its
     * upserts.
     */
    public static void sendUpsertNear(MinecraftServer server, RealmDefinition realm) {
        ResourceKey<Level> dim = realm.dimension();
        long max = realm.maxHorizontalRadius();
        max = max + NEARBY_EXTRA_RADIUS;
        // The limit is squared once, outside the player loop.
        long max2 = max * max;

        // Checks each player on the server's player list, first by dimension key and then by
        // distance.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            ResourceKey<Level> pdim = player.m_9236_().m_46472_();
            if (!pdim.equals(dim)) continue;

            long dx = (long) realm.center().m_123341_() - player.m_20183_().m_123341_();
            long dz = (long) realm.center().m_123343_() - player.m_20183_().m_123343_();
            long dist2 = dx * dx + dz * dz;
            if (dist2 <= max2) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RealmUpsertS2CPacket(realm));
            }
        }
    }

    /**
     * Sends with no dimension or distance check.
     */
    public static void sendUpsertTo(ServerPlayer player, RealmDefinition realm) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RealmUpsertS2CPacket(realm));
    }

    /**
     * Only the id and approxCenter are given, so every player in the dimension within 500 blocks
     * horizontally is told, whatever the realm's radius was.
     */
    public static void sendRemoveNear(MinecraftServer server,
                                     ResourceLocation dimension,
                                     UUID realmId,
                                     BlockPos approxCenter) {
        long max = 500;
        long max2 = max * max;

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Compares the dimension as a ResourceLocation, matching the dimension parameter,
            // rather than as a ResourceKey as in sendUpsertNear.
            ResourceLocation pdim = player.m_9236_().m_46472_().m_135782_();
            if (!pdim.equals(dimension)) continue;

            // Same long widening as above, so the squared distance cannot overflow.
            long dx = (long) approxCenter.m_123341_() - player.m_20183_().m_123341_();
            long dz = (long) approxCenter.m_123343_() - player.m_20183_().m_123343_();
            long dist2 = dx * dx + dz * dz;

            if (dist2 <= max2) {
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new RealmRemoveS2CPacket(dimension, realmId));
            }
        }
    }

    /**
     * Client-side request that names only a block position.
     */
    public static void sendRequestRealmDefinitionToServer(BlockPos pos) {
        CHANNEL.sendToServer(new RealmRequestRealmDefinitionC2SPacket(pos));
    }

    /**
     * Margin added to a realm's widest horizontal radius when choosing snapshot and upsert
     * recipients. Raising it sends realms to players farther from their centres.
     */
    public static final int NEARBY_EXTRA_RADIUS = 200;
    /**
     * Same value as the fixed radius that sendRemoveNear uses.
     */
    public static final int NEARBY_MAX_CENTER_RADIUS = 500;
}
