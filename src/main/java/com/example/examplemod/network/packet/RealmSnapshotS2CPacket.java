/*
 * Sends every realm of one dimension from server to client in a single packet. The public
 * constructor turns each RealmDefinition into a CompoundTag straight away, so the packet holds
 * only tags. On the client, handle turns the tags back into definitions with
 * RealmDefinition.fromTag inside the queued work and passes the list to
 * RealmClientCache.applySnapshot. On the wire the packet is the dimension, then a count, then that
 * many tags.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.realm.RealmDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public final class RealmSnapshotS2CPacket {
	private final ResourceLocation dimension;
	private final List<CompoundTag> realmTags;

	public RealmSnapshotS2CPacket(ResourceLocation dimension, List<RealmDefinition> realms) {
		this.dimension = dimension;
		this.realmTags = new ArrayList<>(realms.size());
		for (RealmDefinition r : realms) {
			this.realmTags.add(r.toTag());
		}
	}

	// The extra flag only keeps this signature apart from the public constructor.
	private RealmSnapshotS2CPacket(ResourceLocation dimension, List<CompoundTag> realmTags, boolean unused) {
		this.dimension = dimension;
		this.realmTags = realmTags;
	}

	public static void encode(RealmSnapshotS2CPacket msg, FriendlyByteBuf buf) {
		buf.m_130085_(msg.dimension);
		// The count tells decode how many tags to read, so it must be written before the tags.
		buf.m_130130_(msg.realmTags.size());
		for (CompoundTag tag : msg.realmTags) {
			buf.m_130079_(tag);
		}
	}

	public static RealmSnapshotS2CPacket decode(FriendlyByteBuf buf) {
		ResourceLocation dimension = buf.m_130281_();
		int size = buf.m_130242_();
		List<CompoundTag> tags = new ArrayList<>(size);
		for (int i = 0; i < size; i++) {
			CompoundTag tag = buf.m_130260_();
			// A tag that reads back as null is skipped, so the list can end up shorter than the
			// count. For example, with a count of 3 and one null tag, two realms reach the client.
			if (tag != null) {
				tags.add(tag);
			}
		}
		// The decoded tags are stored as they are; converting them to definitions waits for
		// handle.
		return new RealmSnapshotS2CPacket(dimension, tags, true);
	}

	public static void handle(RealmSnapshotS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		ctx.enqueueWork(() -> {
			List<RealmDefinition> realms = new ArrayList<>(msg.realmTags.size());
			for (CompoundTag tag : msg.realmTags) {
				realms.add(RealmDefinition.fromTag(tag));
			}
			RealmClientCache.applySnapshot(msg.dimension, realms);
		});
		ctx.setPacketHandled(true);
	}
}
