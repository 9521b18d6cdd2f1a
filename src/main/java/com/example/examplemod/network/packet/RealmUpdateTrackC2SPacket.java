/*
 * Handles a client request to change the BGM track stored for a realm block. encode and decode
 * carry a block position and a track ResourceLocation, and handle applies them on the server. It
 * checks that the block is a RealmBlockEntity, that the sender is its owner or passes isOp, and
 * that the block's realm ID resolves to a RealmDefinition in RealmSavedData. The track is then
 * written to that definition and to the block entity, and the definition is sent on through
 * RealmNetwork.sendUpsertNear.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public final class RealmUpdateTrackC2SPacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    private final BlockPos pos;
    private final ResourceLocation track;

    public RealmUpdateTrackC2SPacket(BlockPos pos, ResourceLocation track) {
        this.pos = pos;
        this.track = track;
    }

    /**
     * Writes pos first and track second; decode reads them back in this same order, so reordering
     * one side without the other misreads the packet.
     */
    public static void encode(RealmUpdateTrackC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.m_130085_(msg.track);
    }

    public static RealmUpdateTrackC2SPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        ResourceLocation track = buf.m_130281_();
        return new RealmUpdateTrackC2SPacket(pos, track);
    }

    /**
     * With no sending player the packet is marked handled and dropped; otherwise the checks and
     * writes are queued with enqueueWork, so the level, block entity and saved data are used on
     * the server thread.
     */
    public static void handle(RealmUpdateTrackC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }

        ctx.enqueueWork(() -> {
            Level level = sender.m_9236_();
            // A position in an unloaded chunk is ignored, so no packet makes the server load or generate it.
            if (!(level instanceof ServerLevel serverLevel) || !serverLevel.m_46749_(msg.pos)) return;

            BlockEntity be = serverLevel.m_7702_(msg.pos);
            if (!(be instanceof RealmBlockEntity realmBe)) return;

            UUID owner = realmBe.getOwner();
            boolean isOp = sender.m_20310_(2);
            // A block with no owner rejects every sender, ops included; with an owner set, a
            // sender whose UUID differs passes only when isOp is true. Example: owner A, non-op
            // sender B is denied, logged and shown the refusal message.
            if (owner == null || (!owner.equals(sender.m_20148_()) && !isOp)) {
                LOGGER.info("[BGM Fields] Denied track update: player={} pos={} track={}",
                        sender.m_36316_().getName(), msg.pos, msg.track);
                sender.m_5661_(Component.m_237113_("拒否: 所有者/OPのみBGMを変更できます"), true);
                return;
            }

            UUID realmId = realmBe.getRealmId();
            if (realmId == null) {
                sender.m_5661_(Component.m_237113_("失敗: Realm IDが未設定です（ブロック再設置が必要かも）"), true);
                return;
            }

            RealmSavedData data = RealmSavedData.get(sender.f_8924_);
            RealmDefinition def = data.get(realmId);
            if (def == null) {
                sender.m_5661_(Component.m_237113_("失敗: Realm定義が見つかりません"), true);
                return;
            }

            // The saved definition changes first, since it is what sendUpsertNear sends out; the
            // block entity copy follows so both hold the same track.
            def.setBgmTrack(msg.track);
            data.upsert(def);

            // Also update the block entity and notify the block change.
            realmBe.setBgmTrack(msg.track);
            serverLevel.m_7260_(msg.pos, realmBe.m_58900_(), realmBe.m_58900_(), 3);

            RealmNetwork.sendUpsertNear(sender.f_8924_, def);

            LOGGER.info("[BGM Fields] Updated realm track: realmId={} track={} by={}",
                    realmId, msg.track, sender.m_36316_().getName());
            sender.m_5661_(Component.m_237113_("BGMを保存しました"), true);
        });
        ctx.setPacketHandled(true);
    }
}
