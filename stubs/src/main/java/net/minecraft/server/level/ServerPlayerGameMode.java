// Stand-in for the game's player actions on blocks (Minecraft 1.20.1): using an item on a block
// (right-click, then placing a held block) and breaking a block, each calling the mod where the game does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class ServerPlayerGameMode {
    private final ServerPlayer player;

    ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItemOn(InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.m_284548_();
        ItemStack stack = player.m_21120_(hand);
        BlockState target = level.m_8055_(hit.m_82425_());
        // Sneaking skips the block's use unless this hand is empty, while the game skips it when
        // either hand holds something.
        if (!target.m_60795_() && (!player.m_6144_() || stack.m_41619_())) {
            InteractionResult r = target.m_60734_().m_6227_(target, level, hit.m_82425_(), player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41720_() instanceof BlockItem item) {
            BlockPos pos = hit.m_82434_().relative(hit.m_82425_());
            return level.placeBlockBy(player, pos, item.m_40614_().m_49966_(), stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
        }
        return InteractionResult.PASS;
    }

    /** Breaks a block; a cancelled break event leaves it and resends it to the client. */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.m_284548_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) {
            player.f_8906_.m_9829_(new GamePackets.BlockUpdate(pos, state));
            return false;
        }
        return level.m_7471_(pos, false);
    }
}
