/*
 * Sends a realm snapshot to a player on login and on dimension change. It also resends one to
 * every online player on a fixed tick period. A single static counter, shared by all server ticks,
 * paces the periodic resend. All sending goes through RealmNetwork.sendSnapshotTo.
 */
package com.example.examplemod.realm;

import com.example.examplemod.network.RealmNetwork;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

public final class RealmSyncEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int SNAPSHOT_PERIOD_TICKS = 40;
    /**
     * Counts END-phase server ticks since the last periodic send; it is static, so one counter
     * serves the whole process.
     */
    private static int tickCounter = 0;

    private RealmSyncEvents() {}

    @Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeHandlers {
        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                RealmNetwork.sendSnapshotTo(player);
                LOGGER.info("[BGM Fields] Sent realm snapshot on login to {}", player.m_36316_().getName());
            }
        }

        @SubscribeEvent
        public static void onChangeDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) {
                RealmNetwork.sendSnapshotTo(player);
                LOGGER.info("[BGM Fields] Sent realm snapshot on dimension change to {}", player.m_36316_().getName());
            }
        }

        // Periodically resend the realm snapshot to every online player.
        @SubscribeEvent
        public static void onServerTick(TickEvent.ServerTickEvent event) {
            // Tick events fire in more than one phase, so counting only END keeps the count at one
            // step per server tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            tickCounter++;
            // For example, the counter reaches 40 on the 40th counted tick; the send happens then,
            // and the reset to 0 starts the next period of 40.
            if (tickCounter < SNAPSHOT_PERIOD_TICKS) {
                return;
            }
            tickCounter = 0;
            // Sends to each player returned by m_11314_ on the server's m_6846_ at that moment; a
            // player who joins in between gets the login snapshot instead.
            for (ServerPlayer player : event.getServer().m_6846_().m_11314_()) {
                RealmNetwork.sendSnapshotTo(player);
            }
        }
    }
}
