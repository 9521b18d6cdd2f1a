/*
 * Checks that each realm packet listed here survives a byte round trip: it is encoded, decoded and
 * encoded again, and the second bytes must equal the first. Comparing bytes instead of objects
 * means the packet classes need no equals method of their own. Any field the decoder drops or
 * misreads still changes the re-encoded bytes.
 */
package com.example.examplemod.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.UUID;

import com.example.examplemod.TestRealms;
import com.example.examplemod.network.packet.RealmRemoveS2CPacket;
import com.example.examplemod.network.packet.RealmRequestRealmDefinitionC2SPacket;
import com.example.examplemod.network.packet.RealmSnapshotS2CPacket;
import com.example.examplemod.network.packet.RealmUpdateDisguiseC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateSettingsC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateTrackC2SPacket;
import com.example.examplemod.network.packet.RealmUpdateVisionVisualC2SPacket;
import com.example.examplemod.network.packet.RealmUpsertS2CPacket;
import com.example.examplemod.realm.RealmDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.Test;

class PacketCodecTest {
    /**
     * Negative X and Y and a Z above 65535 test the position encoding away from small positive
     * values.
     */
    private static final BlockPos POS = new BlockPos(-300, -12, 70000);
    private static final ResourceLocation TRACK = new ResourceLocation("bgmfieldmod", "bgm.forest");

    @Test
    void everyPacketSurvivesTheByteBufferUnchanged() {
        // Registers the packets before the channel is looked up by its id.
        RealmNetwork.init();
        SimpleChannel channel = NetworkRegistry.channel(new ResourceLocation("bgmfieldmod", "realm"));
        // A box realm with a disguise and a playlist, so the optional parts of a realm are written
        // as well.
        RealmDefinition realm = TestRealms.box(3, 4, 20, 10);
        realm.setDisguiseState(Blocks.f_50058_.m_49966_());
        realm.setBgmPlaylist(List.of(new RealmDefinition.BgmPlaylistEntry(TRACK, true)));

        // One sample per packet class, with values moved off their defaults and both boolean
        // states mixed across the flags.
        List<Object> packets = List.of(
                new RealmSnapshotS2CPacket(new ResourceLocation("the_end"), List.of(realm, TestRealms.circle(1, 2, 3))),
                new RealmUpsertS2CPacket(realm),
                new RealmRemoveS2CPacket(new ResourceLocation("overworld"), UUID.randomUUID()),
                new RealmUpdateTrackC2SPacket(POS, TRACK),
                new RealmUpdateSettingsC2SPacket(POS, TRACK, true, RealmDefinition.Shape.BOX, 7, 8, 9, true, -10, 90, -3,
                        0xABCDEF, 66, RealmDefinition.BgmMode.PLAYLIST,
                        List.of(new RealmDefinition.BgmPlaylistEntry(TRACK, false), new RealmDefinition.BgmPlaylistEntry(TRACK, true))),
                new RealmUpdateDisguiseC2SPacket(POS, RealmUpdateDisguiseC2SPacket.Action.CLEAR),
                new RealmUpdateVisionVisualC2SPacket(POS, true, false, true, false, true, 11, 12, true, false, 0x0A0B0C,
                        true, 13, 14, false, 15, 16, new ResourceLocation("bgmfieldmod", "rise_square"), 2, 0x0D0E0F, 17, 18, 19,
                        20, 21, -22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, true, 2, 1, 1, 0x102030, 33, 34, 35, 36, 37),
                new RealmRequestRealmDefinitionC2SPacket(POS));
        for (Object packet : packets) {
            byte[] bytes = channel.encode(packet);
            Object back = channel.decode(bytes);
            // The decoder must build the same class, not just any packet that reads the same
            // bytes.
            assertEquals(packet.getClass(), back.getClass());
            // The simple class name labels a failure, so a mismatch names its packet.
            assertArrayEquals(bytes, channel.encode(back), packet.getClass().getSimpleName());
        }
    }
}
