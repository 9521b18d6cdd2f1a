/*
 * Boots a game in a folder with the owner joined, then gives tests synchronous steps. Each action
 * runs and then ticks the game once, so its effects are in place when the call returns. Extra
 * players join through the server's player list as remote clients, and the packets they receive
 * back the static lastActionBar.
 */
package com.example.examplemod;

import java.nio.file.Path;

import com.example.examplemod.content.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RemoteClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The mod booted through the stand-in's loader, with the client joined to its integrated server
 * as the player "Owner" (an operator, as in single player with cheats on).
 */
public final class TestGame {
    public final Minecraft mc;
    public final ServerPlayer owner;
    public final MinecraftServer server;

    private TestGame(Minecraft mc, ServerPlayer owner) {
        this.mc = mc;
        this.owner = owner;
        this.server = mc.m_91092_();
    }

    public static TestGame start(Path gameDir) {
        Minecraft mc = new Minecraft(gameDir);
        ServerPlayer owner = mc.startSingleplayer("world", "Owner");
        TestGame game = new TestGame(mc, owner);
        // start returns only after one tick has run, as join does for later players.
        game.tick(1);
        return game;
    }

    public ServerLevel overworld() {
        return server.m_129783_();
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) mc.tick();
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = server.m_6846_().connectRemote(name);
        tick(1);
        return player;
    }

    public static RemoteClient client(ServerPlayer player) {
        return PlayerList.client(player);
    }

    public void hold(ServerPlayer player, Item item) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** The player places a realm block at the position, as a right-click with it in hand does. */
    public InteractionResult placeRealmBlock(ServerPlayer player, BlockPos pos) {
        hold(player, ModBlocks.REALM_BLOCK_ITEM.get());
        // Aims at the top face of the block below, so the new block lands at pos; for pos (0, 64,
        // 0) the hit is on (0, 63, 0).
        InteractionResult r = player.f_8941_.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult.onTop(pos.offset(0, -1, 0)));
        tick(1);
        return r;
    }

    public InteractionResult rightClick(ServerPlayer player, BlockPos pos) {
        hold(player, null);
        InteractionResult r = player.f_8941_.useItemOn(InteractionHand.MAIN_HAND, BlockHitResult.onTop(pos));
        tick(1);
        return r;
    }

    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        boolean broken = player.f_8941_.destroyBlock(pos);
        tick(1);
        return broken;
    }

    public String lastActionBar() {
        var bar = mc.f_91074_.actionBar;
        // Newest action bar text, or null when none has been shown yet.
        return bar.isEmpty() ? null : bar.get(bar.size() - 1).getString();
    }

    public static String lastActionBar(ServerPlayer remote) {
        // For a remote player, the last SystemChat packet it received serves as the action bar;
        // the result is null when it has received none.
        var chat = client(remote).received(net.minecraft.network.protocol.game.GamePackets.SystemChat.class);
        return chat.isEmpty() ? null : chat.get(chat.size() - 1).content().getString();
    }
}
