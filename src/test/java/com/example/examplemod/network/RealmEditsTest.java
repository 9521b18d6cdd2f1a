/*
 * Sends RealmNetwork's client-side edit calls through TestGame and checks what the server does
 * with them. Accepted edits change the stored realm, reach the block entity on both sides and go
 * out as upserts to nearby players. Edits from a player who is neither owner nor operator are
 * refused, with one message for each edit kind. Effects are asserted only after a game tick that
 * follows each send.
 */
package com.example.examplemod.network;

import static com.example.examplemod.TestGame.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import com.example.examplemod.TestGame;
import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.network.packet.RealmUpsertS2CPacket;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.example.examplemod.realm.module.RealmVisionVisualModule;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmEditsTest {
    private static final BlockPos POS = new BlockPos(5, 64, 5);
    private static final ResourceLocation TRACK = new ResourceLocation("minecraft", "music.end");

    @TempDir
    Path dir;
    TestGame game;
    RealmSavedData data;
    /**
     * A second player near POS; the upserts it receives count the pushes.
     */
    ServerPlayer near;

    @BeforeEach
    void start() {
        game = TestGame.start(dir);
        data = RealmSavedData.get(game.server);
        near = game.join("Near");
    }

    /**
     * Returns the first stored realm, since each test places only one.
     */
    private RealmDefinition realm() {
        return data.all().iterator().next();
    }

    /**
     * Vision settings are fixed except for the position and strength, so the strength shows
     * whether an edit landed.
     */
    private static void sendVision(BlockPos pos, int strength) {
        RealmNetwork.sendUpdateVisionVisualToServer(pos, true, true, false, true, true, strength, 70, true, false, 0x00FF00,
                true, 40, 12, true, 30, 50, new ResourceLocation("minecraft", "flame"), 1, 0xFF0000, 150, 3, 5,
                200, 4, 10, 20, 2, 100, 10, 0, 0, 6, 2, 20, 40, true, 1, 0, 1, 0x3366FF, 10, 3, 900, 70, 5);
    }

    @Test
    void ownerEditsAreSavedPutOnTheBlockEntityAndPushed() {
        game.placeRealmBlock(game.owner, POS);
        // Baseline count, so the later check ignores the upsert sent on placement.
        int upserts = client(near).received(RealmUpsertS2CPacket.class).size();

        // For BOX the radius 10 is ignored while X 20 and Z 12 apply, and the Y bounds 400 and
        // -100 end up as min -64 and max 319.
        RealmNetwork.sendUpdateSettingsToServer(POS, TRACK, false, RealmDefinition.Shape.BOX, 10, 20, 12, true, 400, -100,
                5, 0x112233, 55, RealmDefinition.BgmMode.PLAYLIST, List.of(new RealmDefinition.BgmPlaylistEntry(TRACK, true)));
        game.tick(1);
        RealmDefinition r = realm();
        assertEquals(RealmDefinition.Shape.BOX, r.shape());
        assertEquals(20, r.radiusX());
        assertEquals(12, r.radiusZ());
        assertEquals(-64, r.minY());
        assertEquals(319, r.maxY());
        assertFalse(r.enabled());
        assertEquals(5, r.priority());
        assertEquals(0x112233, r.color().toRgb24());
        assertEquals(55, r.bgmVolume0to100());
        assertEquals(RealmDefinition.BgmMode.PLAYLIST, r.bgmMode());
        // The sender sees a save confirmation on its action bar.
        assertEquals("保存しました", game.lastActionBar());
        RealmBlockEntity clientBe = (RealmBlockEntity) game.mc.f_91073_.m_7702_(POS);
        assertEquals(20, clientBe.getRadiusX());
        assertEquals(319, clientBe.getMaxY());
        assertEquals(0x112233, RealmClientCache.get(new ResourceLocation("overworld"), r.id()).color().toRgb24());

        RealmNetwork.sendUpdateTrackToServer(POS, new ResourceLocation("minecraft", "music.creative"));
        // The held item decides the disguise block sent next.
        game.hold(game.owner, Items.f_42594_);
        RealmNetwork.sendUpdateDisguiseFromHeldToServer(POS);
        sendVision(POS, 33);
        game.tick(1);
        assertEquals("minecraft:music.creative", realm().bgmTrack().toString());
        assertEquals(Blocks.f_50069_.m_49966_(), realm().disguiseState());
        assertEquals(Blocks.f_50069_.m_49966_(), clientBe.getDisguiseState());
        CompoundTag vision = realm().getOrCreateModuleData(RealmVisionVisualModule.ID);
        assertEquals(33, RealmVisionVisualModule.strength0to100(vision));
        assertEquals("minecraft:flame", RealmVisionVisualModule.particleId(vision).toString());
        assertTrue(RealmVisionVisualModule.precipitationEnabled(vision));

        RealmNetwork.sendClearDisguiseToServer(POS);
        game.tick(1);
        assertNull(realm().disguiseState());
        // Five accepted edits (settings, track, disguise, vision and clear) each push one upsert
        // to near.
        assertEquals(upserts + 5, client(near).received(RealmUpsertS2CPacket.class).size());

        int before = client(near).received(RealmUpsertS2CPacket.class).size();
        // Asking for the latest definition pushes nothing to near.
        RealmNetwork.sendRequestRealmDefinitionToServer(POS);
        game.tick(1);
        assertEquals(before, client(near).received(RealmUpsertS2CPacket.class).size());
    }

    @Test
    void editsFromNeitherOwnerNorOperatorAreRefusedWithTheirMessage() {
        ServerPlayer other = game.join("Other");
        game.placeRealmBlock(other, POS);
        // The sending player loses operator status and does not own this realm, so every edit must
        // be refused.
        game.server.m_6846_().m_5750_(game.owner.m_36316_());
        // A snapshot of the stored tag, used to show that refused edits change nothing.
        CompoundTag before = realm().toTag();

        List<Consumer<BlockPos>> edits = List.of(
                pos -> RealmNetwork.sendUpdateSettingsToServer(pos, TRACK, false, RealmDefinition.Shape.CIRCLE, 30, 30, 30,
                        false, 0, 0, 9, 0, 10, RealmDefinition.BgmMode.SINGLE, List.of()),
                pos -> RealmNetwork.sendUpdateTrackToServer(pos, TRACK),
                RealmNetwork::sendUpdateDisguiseFromHeldToServer,
                pos -> sendVision(pos, 10),
                RealmNetwork::sendRequestRealmDefinitionToServer);
        // The messages follow the order of the edits, and each edit kind has its own refusal text.
        List<String> messages = List.of("拒否: 所有者/OPのみ設定を変更できます", "拒否: 所有者/OPのみBGMを変更できます",
                "拒否: 所有者/OPのみ偽装を変更できます", "拒否: 所有者/OPのみVision設定を変更できます", "拒否: 所有者/OPのみ最新定義を要求できます");
        for (int i = 0; i < edits.size(); i++) {
            edits.get(i).accept(POS);
            game.tick(1);
            assertEquals(messages.get(i), game.lastActionBar());
        }
        assertEquals(before, realm().toTag());

        // With operator status back, the same player may change another owner's track.
        game.server.m_6846_().m_5749_(game.owner.m_36316_());
        edits.get(1).accept(POS);
        game.tick(1);
        assertEquals(TRACK, realm().bgmTrack());

        // A position in an unloaded chunk is ignored without loading the chunk.
        BlockPos far = new BlockPos(100_000, 64, 100_000);
        edits.forEach(edit -> edit.accept(far));
        game.tick(1);
        assertFalse(game.overworld().m_46749_(far));
    }
}
