/*
 * Carries a full replacement of one realm's settings, addressed by block position, from client to
 * server. The constructor normalises its input, and both sides call it: a null shape becomes
 * CIRCLE, a null mode becomes SINGLE, a null playlist becomes an empty list, and the volume is
 * clamped to 0..100. The handler runs the same checks as the other realm packets. It then writes
 * every field to the saved RealmDefinition and, after upsert, copies the same values into the
 * RealmBlockEntity. Last, it sends a block update and pushes the definition to nearby players.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmColor;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

public final class RealmUpdateSettingsC2SPacket {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final BlockPos pos;
	private final ResourceLocation track;
	private final boolean enabled;
	private final RealmDefinition.Shape shape;
	/**
	 * All three radii are always sent, but only some are applied: BOX uses radiusX and radiusZ,
	 * and any other shape uses radius.
	 */
	private final int radius;
	private final int radiusX;
	private final int radiusZ;
	private final boolean yRangeEnabled;
	/**
	 * minY and maxY are raw here; the handler clamps and orders them before storing them.
	 */
	private final int minY;
	private final int maxY;
	private final int priority;
	private final int colorRgb24;
	/**
	 * Clamped in the constructor, so it is always between 0 and 100.
	 */
	private final int bgmVolume0to100;
	private final RealmDefinition.BgmMode bgmMode;
	/**
	 * An unmodifiable copy made with List.copyOf, so later changes to the caller's list are not
	 * seen.
	 */
	private final List<RealmDefinition.BgmPlaylistEntry> bgmPlaylist;

	public RealmUpdateSettingsC2SPacket(
		BlockPos pos,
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
		List<RealmDefinition.BgmPlaylistEntry> bgmPlaylist
	) {
		this.pos = pos;
		this.track = track;
		this.enabled = enabled;
		this.shape = shape != null ? shape : RealmDefinition.Shape.CIRCLE;
		this.radius = radius;
		this.radiusX = radiusX;
		this.radiusZ = radiusZ;
		this.yRangeEnabled = yRangeEnabled;
		this.minY = minY;
		this.maxY = maxY;
		this.priority = priority;
		this.colorRgb24 = colorRgb24;
		// The clamp maps 150 to 100 and -5 to 0.
		this.bgmVolume0to100 = Mth.m_14045_(bgmVolume0to100, 0, 100);
		this.bgmMode = bgmMode != null ? bgmMode : RealmDefinition.BgmMode.SINGLE;
		this.bgmPlaylist = bgmPlaylist != null ? List.copyOf(bgmPlaylist) : List.of();
	}

	public static void encode(RealmUpdateSettingsC2SPacket msg, FriendlyByteBuf buf) {
		buf.m_130064_(msg.pos);
		buf.m_130085_(msg.track);
		buf.writeBoolean(msg.enabled);
		// decode reads the shape id back with the same limit of 16.
		buf.m_130072_(msg.shape.id(), 16);
		buf.writeInt(msg.radius);
		buf.writeInt(msg.radiusX);
		buf.writeInt(msg.radiusZ);
		buf.writeBoolean(msg.yRangeEnabled);
		buf.writeInt(msg.minY);
		buf.writeInt(msg.maxY);
		buf.writeInt(msg.priority);
		buf.writeInt(msg.colorRgb24);
		// The volume is clamped when built, when written and when read, so it stays in range
		// whichever side produced the bytes.
		buf.m_130130_(Mth.m_14045_(msg.bgmVolume0to100, 0, 100));
		buf.m_130070_(msg.bgmMode.id());
		// The playlist goes on the wire as a count followed by one track and one loop flag for
		// each entry.
		buf.m_130130_(msg.bgmPlaylist.size());
		for (RealmDefinition.BgmPlaylistEntry e : msg.bgmPlaylist) {
			buf.m_130085_(e.track());
			buf.writeBoolean(e.loop());
		}
	}

	/**
	 * Fields must be read in exactly the order encode writes them; any change to one method has to
	 * be matched in the other.
	 */
	public static RealmUpdateSettingsC2SPacket decode(FriendlyByteBuf buf) {
		BlockPos pos = buf.m_130135_();
		ResourceLocation track = buf.m_130281_();
		boolean enabled = buf.readBoolean();
		RealmDefinition.Shape shape = RealmDefinition.Shape.fromId(buf.m_130136_(16));
		int radius = buf.readInt();
		int radiusX = buf.readInt();
		int radiusZ = buf.readInt();
		boolean yRangeEnabled = buf.readBoolean();
		int minY = buf.readInt();
		int maxY = buf.readInt();
		int priority = buf.readInt();
		int colorRgb24 = buf.readInt();
		int bgmVolume0to100 = Mth.m_14045_(buf.m_130242_(), 0, 100);
		RealmDefinition.BgmMode bgmMode = RealmDefinition.BgmMode.fromId(buf.m_130136_(32));
		int size = buf.m_130242_();
		// The decoded list is passed to the constructor, which copies it again.
		List<RealmDefinition.BgmPlaylistEntry> playlist = new ArrayList<>();
		for (int i = 0; i < size; i++) {
			ResourceLocation rl = buf.m_130281_();
			boolean loop = buf.readBoolean();
			playlist.add(new RealmDefinition.BgmPlaylistEntry(rl, loop));
		}
		return new RealmUpdateSettingsC2SPacket(
			pos,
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
			playlist
		);
	}

	public static void handle(RealmUpdateSettingsC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ServerPlayer sender = ctx.getSender();
		// With no sending player there is nothing to authorise, so the packet is marked handled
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
			if (!(be instanceof RealmBlockEntity realmBe)) {
				return;
			}

			UUID owner = realmBe.getOwner();
			boolean isOp = sender.m_20310_(2);
			// A block with no owner is refused even when isOp holds, because the null test comes
			// first.
			if (owner == null || (!owner.equals(sender.m_20148_()) && !isOp)) {
				LOGGER.info("[BGM Fields] Denied settings update: player={} pos={}", sender.m_36316_().getName(), msg.pos);
				sender.m_5661_(Component.m_237113_("拒否: 所有者/OPのみ設定を変更できます"), true);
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

			// Every setting is overwritten, not merged, because the packet always carries all of
			// them.
			def.setBgmTrack(msg.track);
			def.setBgmVolume0to100(msg.bgmVolume0to100);
			def.setBgmMode(msg.bgmMode);
			def.setBgmPlaylist(msg.bgmPlaylist);
			def.setEnabled(msg.enabled);
			def.setShape(msg.shape);
			// Only the radii for the chosen shape are written. For BOX, the definition's single
			// radius keeps whatever value it had before.
			if (msg.shape == RealmDefinition.Shape.BOX) {
				def.setBoxRadii(msg.radiusX, msg.radiusZ);
			} else {
				def.setRadius(msg.radius);
			}
			// Keep the Y range inside the world's build limits and in ascending order.
			int worldMinY = serverLevel.m_141937_();
			// worldMaxY is one below the value the level returns, and both bounds are clamped into
			// worldMinY..worldMaxY.
			int worldMaxY = serverLevel.m_151558_() - 1;
			int minY = Mth.m_14045_(msg.minY, worldMinY, worldMaxY);
			int maxY = Mth.m_14045_(msg.maxY, worldMinY, worldMaxY);
			// Reversed bounds are swapped, not rejected. For example, bounds that clamp to 100 and
			// 20 are stored as minY 20 and maxY 100.
			if (minY > maxY) {
				int tmp = minY;
				minY = maxY;
				maxY = tmp;
			}
			def.setYRange(msg.yRangeEnabled, minY, maxY);
			def.setPriority(msg.priority);
			def.setColor(RealmColor.fromRgb24(msg.colorRgb24));
			// The definition is saved before the block entity is touched, so the block entity
			// mirrors what was stored.
			data.upsert(def);

			// The block entity receives the same values, including the clamped and ordered Y
			// bounds rather than the raw ones from the packet.
			realmBe.setBgmTrack(msg.track);
			realmBe.setBgmVolume0to100(msg.bgmVolume0to100);
			realmBe.setBgmMode(msg.bgmMode);
			realmBe.setBgmPlaylist(msg.bgmPlaylist);
			realmBe.setEnabled(msg.enabled);
			realmBe.setShape(msg.shape);
			if (msg.shape == RealmDefinition.Shape.BOX) {
				realmBe.setBoxRadii(msg.radiusX, msg.radiusZ);
			} else {
				realmBe.setRadius(msg.radius);
			}
			realmBe.setYRange(msg.yRangeEnabled, minY, maxY);
			realmBe.setPriority(msg.priority);
			realmBe.setColor(RealmColor.fromRgb24(msg.colorRgb24));

			// Flag 3: notify neighbours and send the change to clients.
			BlockState state = realmBe.m_58900_();
			serverLevel.m_7260_(msg.pos, state, state, 3);

			// Nearby players get the updated definition only after it has been saved and mirrored.
			RealmNetwork.sendUpsertNear(sender.f_8924_, def);

			// The log shows the radius fields and colour as they were sent, but the Y bounds after
			// clamping and ordering.
			LOGGER.info(
				"[BGM Fields] Updated realm settings: realmId={} track={} mode={} playlist={} enabled={} shape={} radius={} radiusX={} radiusZ={} yRangeEnabled={} minY={} maxY={} priority={} rgb24={} bgmVol={} by={} ",
				realmId,
				msg.track,
				msg.bgmMode,
				msg.bgmPlaylist.size(),
				msg.enabled,
				msg.shape.id(),
				msg.radius,
				msg.radiusX,
				msg.radiusZ,
				msg.yRangeEnabled,
				minY,
				maxY,
				msg.priority,
				msg.colorRgb24,
				msg.bgmVolume0to100,
				sender.m_36316_().getName()
			);
			sender.m_5661_(Component.m_237113_("保存しました"), true);
		});
		ctx.setPacketHandled(true);
	}
}
