/*
 * Checks which block states the client's render frame reports for realm blocks. A realm block
 * first shows itself with VISUAL set to true; after the owner sends a disguise taken from the held
 * item, the frame shows Blocks.f_50069_. The owner sees the real block again after m_20260_(true)
 * and the disguise again after a press of key 86. A second player's realm block at OTHERS then
 * shows its own disguise to the owner.
 */
package com.example.examplemod.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.TestGame;
import com.example.examplemod.content.ModBlocks;
import com.example.examplemod.content.RealmBlock;
import com.example.examplemod.network.RealmNetwork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmBlockEntityRendererTest {
    private static final BlockPos POS = new BlockPos(3, 64, 3);
    private static final BlockPos OTHERS = new BlockPos(60, 64, 3);

    @TempDir
    Path dir;

    @Test
    void disguiseShowsToAllButTheSneakingOwnerWithVisionOn() {
        TestGame game = TestGame.start(dir);
        // The state the frame reports when the realm block is shown undisguised.
        BlockState real = ModBlocks.REALM_BLOCK.get().m_49966_().m_61124_(RealmBlock.VISUAL, true);
        game.placeRealmBlock(game.owner, POS);
        assertEquals(List.of(real), game.mc.renderFrame(0).blocks());

        game.hold(game.owner, Items.f_42594_);
        RealmNetwork.sendUpdateDisguiseFromHeldToServer(POS);
        game.tick(1);
        assertEquals(List.of(Blocks.f_50069_.m_49966_()), game.mc.renderFrame(0).blocks());
        game.owner.m_20260_(true);
        game.tick(1);
        assertEquals(List.of(real), game.mc.renderFrame(0).blocks());
        game.mc.pressKey(86);
        game.tick(1);
        assertEquals(List.of(Blocks.f_50069_.m_49966_()), game.mc.renderFrame(0).blocks());
        // A second press undoes the first before the second player's part begins.
        game.mc.pressKey(86);

        ServerPlayer other = game.join("Other");
        game.placeRealmBlock(other, OTHERS);
        game.hold(other, Items.f_41904_);
        game.server.m_6846_().m_5749_(game.owner.m_36316_());
        RealmNetwork.sendUpdateDisguiseFromHeldToServer(OTHERS);
        // Moves the owner near OTHERS so both blocks are in the frame; the disguised block is the
        // second entry.
        game.owner.m_6021_(50.5, 64, 3.5);
        game.tick(1);
        assertEquals(Blocks.f_50069_.m_49966_(), game.mc.renderFrame(0).blocks().get(1));
    }
}
