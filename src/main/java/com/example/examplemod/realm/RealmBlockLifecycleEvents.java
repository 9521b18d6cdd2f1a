/*
 * Guards realm blocks against unauthorised breaking and drops a realm's record when its block is
 * broken. On a Forge break event in a ServerLevel, onBreak finds the RealmBlockEntity at the
 * position, reads its realm id and looks up the RealmDefinition in RealmSavedData. A ServerPlayer
 * who is neither the owner nor at permission level 2 has the break cancelled and gets a message.
 * Any other break first removes the realm from saved data and then sends a removal to nearby
 * players. That notice carries the dimension id, the realm id and the stored center.
 */
package com.example.examplemod.realm;

import com.example.examplemod.content.ModBlocks;
import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.network.RealmNetwork;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

public final class RealmBlockLifecycleEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RealmBlockLifecycleEvents() {}

    @Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeHandlers {

        @SubscribeEvent
        public static void onBreak(BlockEvent.BreakEvent event) {
            // Returns early on this check and again below unless the level is a ServerLevel, since
            // saved data and the server are reached only through it.
            if (event.getLevel().m_5776_()) {
                return;
            }
            if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
                return;
            }

            BlockState state = event.getState();
            if (!state.m_60713_(ModBlocks.REALM_BLOCK.get())) {
                return;
            }

            BlockPos pos = event.getPos();
            BlockEntity be = serverLevel.m_7702_(pos);
            // Each early return below leaves the break alone: the block was not linked to a realm,
            // or saved data no longer has that id.
            if (!(be instanceof RealmBlockEntity realmBe)) {
                return;
            }

            UUID realmId = realmBe.getRealmId();
            if (realmId == null) {
                return;
            }

            MinecraftServer server = serverLevel.m_7654_();
            RealmSavedData data = RealmSavedData.get(server);
            RealmDefinition def = data.get(realmId);
            if (def == null) {
                return;
            }

            // 所有者もしくはOPのみ破壊可
            if (event.getPlayer() instanceof ServerPlayer player) {
                // Only a ServerPlayer breaker is checked. If getPlayer is not one, the code skips
                // the check and goes on to remove the realm.
                boolean isOwner = def.owner().equals(player.m_20148_());
                boolean isOp = player.m_20310_(2);
                if (!isOwner && !isOp) {
                    // Cancelling returns before removal, so the realm stays in saved data and
                    // clients get no notice.
                    event.setCanceled(true);
                    player.m_5661_(Component.m_237113_("このRealmは所有者のみ破壊できます"), true);
                    LOGGER.info("[BGM Fields] Denied realm break: player={} realmOwner={} realmId={} pos={}",
                            player.m_36316_().getName(), def.owner(), realmId, pos);
                    return;
                }
            }

            // 削除して近傍のプレイヤーへ通知
            data.remove(realmId);
            // The removal notice uses the definition fetched before data.remove, because the id is
            // no longer in saved data at this point.
            RealmNetwork.sendRemoveNear(server, def.dimension().m_135782_(), realmId, def.center());
            LOGGER.info("[BGM Fields] Removed realm {} due to block break at {}", realmId, pos);
        }
    }
}
