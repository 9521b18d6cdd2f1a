/*
 * A client asks the server for the current definition of the realm tied to the block at a
 * position. Inside the queued work the handler checks several things in turn: the sender's level
 * is a ServerLevel, the position passes the level check, a RealmBlockEntity sits there, and the
 * sender owns it or isOp holds. It then reads the definition from RealmSavedData using the block's
 * realm id and sends it only to that sender through RealmNetwork.sendUpsertTo. Each failed check
 * ends the work, either silently or with a status message to the sender.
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
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public final class RealmRequestRealmDefinitionC2SPacket {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final BlockPos pos;

	public RealmRequestRealmDefinitionC2SPacket(BlockPos pos) {
		this.pos = pos;
	}

	public static void encode(RealmRequestRealmDefinitionC2SPacket msg, FriendlyByteBuf buf) {
		buf.m_130064_(msg.pos);
	}

	public static RealmRequestRealmDefinitionC2SPacket decode(FriendlyByteBuf buf) {
		return new RealmRequestRealmDefinitionC2SPacket(buf.m_130135_());
	}

	public static void handle(RealmRequestRealmDefinitionC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ServerPlayer sender = ctx.getSender();
		// A packet with no sending player has nobody to check or answer, so it is marked handled
		// and no work is queued.
		if (sender == null) {
			ctx.setPacketHandled(true);
			return;
		}

		ctx.enqueueWork(() -> {
			Level level = sender.m_9236_();
			// A position in an unloaded chunk is ignored, so no packet makes the server load or generate it.
			if (!(level instanceof ServerLevel serverLevel) || !serverLevel.m_46749_(msg.pos)) {
				return;
			}

			BlockEntity be = serverLevel.m_7702_(msg.pos);
			// Any other block entity, or none, is ignored without telling the player.
			if (!(be instanceof RealmBlockEntity realmBe)) {
				return;
			}

			UUID owner = realmBe.getOwner();
			boolean isOp = sender.m_20310_(2);
			// The null test comes first, so a block with no owner is refused even when isOp holds.
			// A block with an owner lets its owner through and, through isOp, other players too.
			if (owner == null || (!owner.equals(sender.m_20148_()) && !isOp)) {
				LOGGER.info("[BGM Fields] Denied realm definition request: player={} pos={}", sender.m_36316_().getName(), msg.pos);
				sender.m_5661_(Component.m_237113_("拒否: 所有者/OPのみ最新定義を要求できます"), true);
				return;
			}

			UUID realmId = realmBe.getRealmId();
			if (realmId == null) {
				sender.m_5661_(Component.m_237113_("失敗: Realm IDが未設定です"), true);
				return;
			}

			// The reply is built from the saved data by realm id, not from the fields held on the
			// block entity.
			RealmSavedData data = RealmSavedData.get(sender.f_8924_);
			RealmDefinition def = data.get(realmId);
			if (def == null) {
				sender.m_5661_(Component.m_237113_("失敗: Realm定義が見つかりません"), true);
				return;
			}

			RealmNetwork.sendUpsertTo(sender, def);
		});
		ctx.setPacketHandled(true);
	}
}
