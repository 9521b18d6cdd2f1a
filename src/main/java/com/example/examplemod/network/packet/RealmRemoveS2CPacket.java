/*
 * Carries a dimension and a realm id from server to client so the client drops that realm from
 * RealmClientCache. decode must read the fields in the order encode writes them: dimension first,
 * then the id.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.client.RealmClientCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public final class RealmRemoveS2CPacket {
	private final ResourceLocation dimension;
	private final UUID realmId;

	public RealmRemoveS2CPacket(ResourceLocation dimension, UUID realmId) {
		this.dimension = dimension;
		this.realmId = realmId;
	}

	public static void encode(RealmRemoveS2CPacket msg, FriendlyByteBuf buf) {
		buf.m_130085_(msg.dimension);
		buf.m_130077_(msg.realmId);
	}

	public static RealmRemoveS2CPacket decode(FriendlyByteBuf buf) {
		ResourceLocation dimension = buf.m_130281_();
		UUID id = buf.m_130259_();
		return new RealmRemoveS2CPacket(dimension, id);
	}

	public static void handle(RealmRemoveS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context ctx = ctxSupplier.get();
		// The removal is queued with enqueueWork rather than run directly, and the packet is
		// marked handled straight after queuing.
		ctx.enqueueWork(() -> RealmClientCache.remove(msg.dimension, msg.realmId));
		ctx.setPacketHandled(true);
	}
}
