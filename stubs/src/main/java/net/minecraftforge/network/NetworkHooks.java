// Stand-in for Forge 47: opens a menu on the server and, through its extra data, on the client.
package net.minecraftforge.network;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.m_130064_(pos));
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        int id = player.nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        FriendlyByteBuf extra = new FriendlyByteBuf();
        extraDataWriter.accept(extra);
        player.f_8906_.m_9829_(new GamePackets.OpenScreen(id, menu.m_6772_(), provider.m_5446_(), extra.toByteArray()));
        // Forge then also initializes the menu for the player and posts PlayerContainerEvent.Open;
        // this stub does neither.
        player.f_36096_ = menu;
    }
}
