/*
 * Drives a whole game through TestGame to check the realm block's server jobs. Placing stores a
 * realm, fills the block entity and pushes the realm to nearby clients. Overlapping placements are
 * undone with an action-bar message. Breaking the block and opening its settings menu need the
 * owner or an operator. Each test starts a fresh game in its own temporary directory, and data is
 * the saved realm store of that game's server.
 */
package com.example.examplemod.content;

import static com.example.examplemod.TestGame.client;
import static com.example.examplemod.TestGame.lastActionBar;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.example.examplemod.TestGame;
import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.content.menu.RealmBlockMenu;
import com.example.examplemod.network.packet.RealmRemoveS2CPacket;
import com.example.examplemod.network.packet.RealmUpsertS2CPacket;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmBlockJobsTest {
    /**
     * Key under which RealmClientCache holds overworld realms.
     */
    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");
    private static final BlockPos POS = new BlockPos(10, 64, 10);

    @TempDir
    Path dir;
    TestGame game;
    RealmSavedData data;

    @BeforeEach
    void start() {
        game = TestGame.start(dir);
        data = RealmSavedData.get(game.server);
    }

    /**
     * Works as an assertion too: it fails unless exactly one realm is stored, then returns that
     * realm.
     */
    private RealmDefinition only() {
        assertEquals(1, data.size());
        return data.all().iterator().next();
    }

    @Test
    void placingCreatesSavesPushesAndFillsTheBlockEntity() {
        ServerPlayer near = game.join("Near");
        ServerPlayer far = game.join("Far");
        // At x 1000 this player is far beyond the reach of a radius-16 realm at x 10, so it must
        // get no upsert.
        far.m_6021_(1000, 64, 0);
        game.placeRealmBlock(game.owner, POS);

        RealmDefinition realm = only();
        assertEquals(game.owner.m_20148_(), realm.owner());
        assertEquals(POS, realm.center());
        // The stored realm takes the default radius 16 and the overworld music track.
        assertEquals(16, realm.radius());
        assertEquals("minecraft:music.overworld", realm.bgmTrack().toString());
        RealmBlockEntity be = (RealmBlockEntity) game.overworld().m_7702_(POS);
        assertEquals(realm.id(), be.getRealmId());
        assertEquals(game.owner.m_20148_(), be.getOwner());

        // Exactly one upsert goes to the nearby player and none to the distant one.
        assertEquals(1, client(near).received(RealmUpsertS2CPacket.class).size());
        assertTrue(client(far).received(RealmUpsertS2CPacket.class).isEmpty());
        assertNotNull(RealmClientCache.get(OVERWORLD, realm.id()));
        // The client-side copy of the block entity holds the same realm id as the server.
        RealmBlockEntity clientBe = (RealmBlockEntity) game.mc.f_91073_.m_7702_(POS);
        assertEquals(realm.id(), clientBe.getRealmId());
    }

    @Test
    void overlappingPlacementsAreUndoneWithTheirMessageAndNestedOnesStand() {
        game.placeRealmBlock(game.owner, POS);
        ServerPlayer other = game.join("Other");

        // Centres 10 apart with radius 16 each overlap (10 < 32), and the existing realm has
        // another owner, so the block is taken away and Other sees the refusal.
        game.placeRealmBlock(other, new BlockPos(20, 64, 10));
        assertTrue(game.overworld().m_8055_(new BlockPos(20, 64, 10)).m_60795_());
        assertEquals("設置失敗: 他人のRealmと交差しています", lastActionBar(other));

        // Same owner, centres 30 apart: the realms overlap (30 < 32) but neither contains the
        // other, so this placement is refused too.
        game.placeRealmBlock(game.owner, new BlockPos(40, 64, 10));
        assertTrue(game.overworld().m_8055_(new BlockPos(40, 64, 10)).m_60795_());
        assertEquals("設置失敗: 同一オーナーのRealmと部分交差しています（完全内包のみ許可）", game.lastActionBar());
        // Still one realm, because refused placements leave nothing stored.
        only();

        RealmDefinition outer = only();
        // With the outer radius widened to 40, a radius-16 realm 10 away fits inside (10 + 16 = 26
        // <= 40), so same-owner nesting is allowed.
        outer.setRadius(40);
        data.upsert(outer);
        game.placeRealmBlock(game.owner, new BlockPos(20, 64, 10));
        assertFalse(game.overworld().m_8055_(new BlockPos(20, 64, 10)).m_60795_());
        assertEquals(2, data.size());

        // A placement with no player, far from any realm, is refused and leaves the spot as it
        // was.
        assertFalse(game.overworld().placeBlockBy(null, new BlockPos(500, 64, 0), ModBlocks.REALM_BLOCK.get().m_49966_(), ItemStack.f_41583_));
        assertTrue(game.overworld().m_8055_(new BlockPos(500, 64, 0)).m_60795_());
    }

    @Test
    void onlyTheOwnerOrAnOperatorBreaksTheBlockAndRemovesTheRealm() {
        ServerPlayer other = game.join("Other");
        game.placeRealmBlock(game.owner, POS);
        RealmDefinition realm = only();

        // A break by someone who is neither owner nor operator fails with a message, and both the
        // block and the realm remain.
        assertFalse(game.breakBlock(other, POS));
        assertEquals("このRealmは所有者のみ破壊できます", lastActionBar(other));
        assertTrue(game.overworld().m_8055_(POS).m_60713_(ModBlocks.REALM_BLOCK.get()));
        assertNotNull(data.get(realm.id()));

        // The owner's break removes the realm from storage and from the client cache, and sends
        // one remove packet to the other player.
        assertTrue(game.breakBlock(game.owner, POS));
        assertEquals(0, data.size());
        assertNull(RealmClientCache.get(OVERWORLD, realm.id()));
        assertEquals(1, client(other).received(RealmRemoveS2CPacket.class).size());

        ServerPlayer op = game.join("Op");
        // Op becomes an operator, so it may break a realm owned by someone else.
        game.server.m_6846_().m_5749_(op.m_36316_());
        game.placeRealmBlock(other, POS);
        assertTrue(game.breakBlock(op, POS));
        assertEquals(0, data.size());
    }

    @Test
    void rightClickOpensTheMenuOnBothSidesForOwnerOrOperatorAndItClosesWhenInvalid() {
        game.placeRealmBlock(game.owner, POS);
        ServerPlayer other = game.join("Other");
        // The player stands about four blocks from the block, so only ownership, not distance,
        // decides the outcome.
        other.m_6021_(10.5, 64, 14.5);

        game.rightClick(other, POS);
        assertEquals("所有者のみ設定GUIを開けます", lastActionBar(other));
        // A refused right click opens no new menu: the two menu fields stay the same object.
        assertSame(other.f_36095_, other.f_36096_);

        game.server.m_6846_().m_5749_(other.m_36316_());
        game.rightClick(other, POS);
        assertInstanceOf(RealmBlockMenu.class, other.f_36096_);

        game.owner.m_6021_(10.5, 64, 12.5);
        game.rightClick(game.owner, POS);
        assertEquals(POS, ((RealmBlockMenu) game.owner.f_36096_).getBlockPos());
        // The menu opens for both the server player and the client player, and both point at POS.
        assertEquals(POS, ((RealmBlockMenu) game.mc.f_91074_.f_36096_).getBlockPos());

        // About eight blocks away the menu is no longer valid, and one tick is enough for both
        // sides to close it.
        game.owner.m_6021_(10.5, 64, 18.6);
        game.tick(1);
        assertSame(game.owner.f_36095_, game.owner.f_36096_);
        assertSame(game.mc.f_91074_.f_36095_, game.mc.f_91074_.f_36096_);

        // Breaking the block while its menu is open closes that menu and sends exactly one close
        // packet.
        assertTrue(game.breakBlock(other, POS));
        assertSame(other.f_36095_, other.f_36096_);
        assertEquals(1, client(other).received(GamePackets.ContainerClose.class).size());
    }
}
