/*
 * Checks each block placement on the server and cancels any realm block placement that would break
 * the realm overlap policy. A candidate realm is built from the placing player, the level's
 * dimension and the position, then tested by RealmPlacementValidator against all realms in
 * RealmSavedData. An ALLOW result leaves the event alone. Any other result cancels the placement,
 * tells the player the reason and logs it with position and dimension.
 */
package com.example.examplemod.realm;

import com.example.examplemod.content.ModBlocks;
import com.example.examplemod.content.RealmBlock;
import com.mojang.logging.LogUtils;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

public final class RealmPlacementEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private RealmPlacementEvents() {}

    @Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static final class ForgeHandlers {
        @SubscribeEvent
        public static void onPlace(BlockEvent.EntityPlaceEvent event) {
            // Returns early when m_5776_ is true for the event's level; the instanceof check below
            // also stops the handler unless the level is a ServerLevel.
            if (event.getLevel().m_5776_()) {
                return;
            }
            if (!(event.getLevel() instanceof ServerLevel serverLevel)) {
                return;
            }

            BlockState placed = event.getPlacedBlock();
            // Placements of any other block are ignored and never cancelled here; only states that
            // pass m_60713_ against the realm block go on.
            if (!placed.m_60713_(ModBlocks.REALM_BLOCK.get())) {
                return;
            }

            // A realm block placed by a non-player entity has no owner to check, so it is refused
            // outright rather than let through.
            if (!(event.getEntity() instanceof ServerPlayer player)) {
                // Non-player placement: cancel safely.
                event.setCanceled(true);
                return;
            }

            // The candidate only exists to be validated; this handler never adds it to the saved
            // data. The zero and the default radius and track come from fixed values, not from the
            // placed block.
            RealmDefinition candidate = RealmDefinition.createNew(
                    player.m_20148_(),
                    serverLevel.m_46472_(),
                    event.getPos(),
                    RealmBlock.DEFAULT_RADIUS,
                    0,
                    RealmBlock.DEFAULT_TRACK
            );

            // The store holds realms of every dimension; the validator itself skips those outside
            // the candidate's dimension.
            RealmSavedData data = RealmSavedData.get(serverLevel.m_7654_());
            RealmPlacementValidator.Result result = RealmPlacementValidator.validatePlacement(candidate, data.all());
            if (result == RealmPlacementValidator.Result.ALLOW) {
                return;
            }

            // Every result other than ALLOW cancels first, so the placement is refused even if a
            // later message or log call fails.
            event.setCanceled(true);
            switch (result) {
                case DENY_OVERLAP_OTHER_OWNER -> {
                    player.m_5661_(Component.m_237113_("設置失敗: 他人のRealmと交差しています"), true);
                    LOGGER.info("[BGM Fields] Denied realm placement: overlap with other owner at {} in {}", event.getPos(), serverLevel.m_46472_().m_135782_());
                }
                case DENY_PARTIAL_OVERLAP_SAME_OWNER -> {
                    player.m_5661_(Component.m_237113_("設置失敗: 同一オーナーのRealmと部分交差しています（完全内包のみ許可）"), true);
                    LOGGER.info("[BGM Fields] Denied realm placement: partial overlap (same owner) at {} in {}", event.getPos(), serverLevel.m_46472_().m_135782_());
                }
                default -> {
                    player.m_5661_(Component.m_237113_("設置失敗: Realm設置条件を満たしません"), true);
                    // Any other result value still cancels, and its enum name goes into the log
                    // line.
                    LOGGER.info("[BGM Fields] Denied realm placement: {} at {} in {}", result, event.getPos(), serverLevel.m_46472_().m_135782_());
                }
            }
        }
    }
}
