/*
 * Carries one realm from server to client as its full tag, so the client cache can insert it or
 * replace it. The sending side turns the realm into a tag when the packet is built, and encode
 * writes that tag. On the receiving side, decode reads the tag back, and handle queues the rebuild
 * and the cache update as network-context work.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.realm.RealmDefinition;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class RealmUpsertS2CPacket {

    private final CompoundTag realmTag;

    /**
     * The tag is built here, so later changes to the realm do not reach an already-built packet.
     */
    public RealmUpsertS2CPacket(RealmDefinition realm) {
        this.realmTag = realm.toTag();
    }

    private RealmUpsertS2CPacket(CompoundTag realmTag) {
        this.realmTag = realmTag;
    }

    public static void encode(RealmUpsertS2CPacket msg, FriendlyByteBuf buf) {
        buf.m_130079_(msg.realmTag);
    }

    public static RealmUpsertS2CPacket decode(FriendlyByteBuf buf) {
        CompoundTag tag = buf.m_130260_();
        // A null read becomes an empty tag, so the packet still decodes; fromTag then gets that
        // empty tag.
        if (tag == null) {
            tag = new CompoundTag();
        }
        return new RealmUpsertS2CPacket(tag);
    }

    public static void handle(RealmUpsertS2CPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The rebuild and the cache write run inside enqueueWork rather than directly in the
        // network handler.
        ctx.enqueueWork(() -> {
            RealmDefinition realm = RealmDefinition.fromTag(msg.realmTag);
            RealmClientCache.upsert(realm);
        });
        ctx.setPacketHandled(true);
    }
}
