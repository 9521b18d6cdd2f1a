/*
 * Follows realm snapshots to the client through TestGame. One snapshot goes out on join, more
 * every 40 ticks for realms within the player's reach, and a fresh one after a dimension change.
 * RealmClientCache shows what the client holds at each step.
 */
package com.example.examplemod.realm;

import static com.example.examplemod.TestGame.client;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.example.examplemod.TestGame;
import com.example.examplemod.TestRealms;
import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.network.packet.RealmSnapshotS2CPacket;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmSyncTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");

    @TempDir
    Path dir;

    @Test
    void snapshotsGoOutOnLoginDimensionChangeAndEvery40TicksWithinReach() {
        TestGame game = TestGame.start(dir);
        RealmSavedData data = RealmSavedData.get(game.server);
        RealmDefinition home = TestRealms.circle(0, 0, 16);
        data.upsert(home);

        ServerPlayer joining = game.join("Joining");
        // The join alone sends one snapshot, before any tick.
        assertEquals(1, client(joining).received(RealmSnapshotS2CPacket.class).size());

        game.tick(40);
        assertNotNull(RealmClientCache.get(OVERWORLD, home.id()));
        // After 40 ticks the periodic snapshot has arrived as well.
        assertTrue(client(joining).received(RealmSnapshotS2CPacket.class).size() >= 2);

        // Reach is the realm's radius plus 200 blocks, measured to the player's block.
        game.owner.m_6021_(216.5, 64, 0.5);
        game.tick(40);
        assertNotNull(RealmClientCache.get(OVERWORLD, home.id()));
        // Block x 217 is one past the 216 reach, so the next snapshot leaves the realm out and the
        // cache drops it.
        game.owner.m_6021_(217.5, 64, 0.5);
        game.tick(40);
        assertNull(RealmClientCache.get(OVERWORLD, home.id()));

        // A nether realm at x 216 is 1 block from the player's kept position, well within reach.
        RealmDefinition nether = TestRealms.circle(216, 0, 16);
        nether.setDimension(Level.f_46429_);
        data.upsert(nether);
        game.owner.changeDimension(game.server.m_129880_(Level.f_46429_));
        // One tick is far short of 40, so this snapshot must come from the dimension change.
        game.tick(1);
        assertNotNull(RealmClientCache.get(new ResourceLocation("the_nether"), nether.id()));
        // The player keeps its x and z through the change, with no scaling.
        assertEquals(new BlockPos(217, 64, 0), game.mc.f_91074_.m_20183_());
    }
}
