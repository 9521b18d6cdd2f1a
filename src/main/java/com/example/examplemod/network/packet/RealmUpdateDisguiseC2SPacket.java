/*
 * Lets a client ask the server to set or clear the disguise block state of a realm block. The
 * handler runs the same checks as the other realm packets: the level is a ServerLevel, the
 * position passes the level check, a RealmBlockEntity is there, the sender is the owner or isOp
 * holds, a realm id is set and its definition is found. It then writes the new disguise into the
 * saved RealmDefinition and copies it to the block entity. Finally it sends a block update and
 * pushes the definition to nearby players with sendUpsertNear.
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
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public final class RealmUpdateDisguiseC2SPacket {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Each action travels as its numeric id: encode writes id() and decode maps it back with
	 * fromId.
	 */
	public enum Action {
		SET_FROM_HELD(1),
		CLEAR(2);

		private final int id;

		Action(int id) {
			this.id = id;
		}

		public int id() {
			return id;
		}

		public static Action fromId(int id) {
			for (Action a : values()) {
				if (a.id == id) {
					return a;
				}
			}
			// An unknown id falls back to CLEAR rather than failing. For example, an id of 7
			// decodes as CLEAR and clears the disguise.
			return CLEAR;
		}
	}

	private final BlockPos pos;
	private final Action action;

	public RealmUpdateDisguiseC2SPacket(BlockPos pos, Action action) {
		this.pos = pos;
		this.action = action;
	}

	public static void encode(RealmUpdateDisguiseC2SPacket msg, FriendlyByteBuf buf) {
		buf.m_130064_(msg.pos);
		buf.m_130130_(msg.action.id());
	}

	public static RealmUpdateDisguiseC2SPacket decode(FriendlyByteBuf buf) {
		BlockPos pos = buf.m_130135_();
		Action a = Action.fromId(buf.m_130242_());
		return new RealmUpdateDisguiseC2SPacket(pos, a);
	}

	public static void handle(RealmUpdateDisguiseC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ServerPlayer sender = ctx.getSender();
		// Without a sending player there is no owner check to make, so the packet is marked
		// handled and dropped.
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
			if (!(be instanceof RealmBlockEntity realmBe)) {
				return;
			}

			UUID owner = realmBe.getOwner();
			boolean isOp = sender.m_20310_(2);
			// An unowned block is refused even for a player for whom isOp holds, because the null
			// test comes first.
			if (owner == null || (!owner.equals(sender.m_20148_()) && !isOp)) {
				LOGGER.info("[BGM Fields] Denied disguise update: player={} pos={} action={}", sender.m_36316_().getName(), msg.pos, msg.action);
				sender.m_5661_(Component.m_237113_("拒否: 所有者/OPのみ偽装を変更できます"), true);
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

			BlockState nextDisguise = null;
			// Only a held BlockItem can give a new disguise: the state taken from its block is
			// used unless the check on it fails.
			if (msg.action == Action.SET_FROM_HELD) {
				ItemStack held = sender.m_21205_();
				Item item = held.m_41720_();
				if (item instanceof BlockItem bi) {
					BlockState state = bi.m_40614_().m_49966_();
					if (!state.m_60795_()) {
						nextDisguise = state;
					}
				}
				// Holding no block leaves the disguise as it is.
				if (nextDisguise == null) {
					sender.m_5661_(Component.m_237113_("失敗: 偽装にするブロックを手に持ってください"), true);
					return;
				}
			}

			// For CLEAR, nextDisguise is still null. For SET_FROM_HELD it is non-null here,
			// because the null case already returned.
			def.setDisguiseState(msg.action == Action.CLEAR ? null : nextDisguise);
			// The definition is saved before the block entity and clients are updated, so every
			// later step sees the stored value.
			data.upsert(def);

			// The block entity takes the value read back from def, so both hold the same state.
			realmBe.setDisguiseState(def.disguiseState());

			// Flag 3: notify neighbours and send the change to clients.
			BlockState state = realmBe.m_58900_();
			serverLevel.m_7260_(msg.pos, state, state, 3);

			// Nearby players receive the updated definition only after it has been saved.
			RealmNetwork.sendUpsertNear(sender.f_8924_, def);

			LOGGER.info(
				"[BGM Fields] Updated disguise: realmId={} action={} by={} disguise={}",
				realmId,
				msg.action,
				sender.m_36316_().getName(),
				def.disguiseState() == null ? "<none>" : def.disguiseState().toString()
			);
			sender.m_5661_(Component.m_237113_("偽装設定を保存しました"), true);
		});
		ctx.setPacketHandled(true);
	}
}
