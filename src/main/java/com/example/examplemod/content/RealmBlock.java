/*
 * When a player places this block on the server, it creates a new realm, checks it against every
 * stored realm, and either removes the block or saves the realm, broadcasts it and copies its
 * settings into the RealmBlockEntity. Right-clicking opens the settings menu only for the stored
 * owner or an operator. The VISUAL state property decides between model rendering and drawing by
 * the block entity renderer.
 */
package com.example.examplemod.content;

import com.example.examplemod.content.menu.RealmBlockMenu;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmPlacementValidator;
import com.example.examplemod.realm.RealmSavedData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Core Realm block.
 *
 * Owns a RealmBlockEntity and opens a settings menu for its owner or operators.
 */
public final class RealmBlock extends Block implements EntityBlock {
    /**
     * Every newly placed realm gets this radius, and RealmBlockEntity also uses it as the starting
     * value of its radius fields.
     */
    public static final int DEFAULT_RADIUS = 16;
    /**
     * When true, the block renders its block model.
     * When false, it is drawn only by the block entity renderer.
     *
     * Defaults to false.
     */
    public static final BooleanProperty VISUAL = BooleanProperty.m_61465_("visual");
    /**
     * Assigned in the static block; the null check makes class loading fail rather than leave the
     * default track null.
     */
    public static final ResourceLocation DEFAULT_TRACK;

    static {
        ResourceLocation rl = ResourceLocation.m_135820_("minecraft:music.overworld");
        if (rl == null) {
            throw new IllegalStateException("Invalid default track id");
        }
        DEFAULT_TRACK = rl;
    }

    /**
     * The default state is set with VISUAL false, so fresh placements are drawn by the block
     * entity renderer.
     */
    public RealmBlock(BlockBehaviour.Properties properties) {
        super(properties);

        m_49959_(
            f_49792_.m_61090_()
                    .m_61124_(VISUAL, false)
        );
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // Visual mode renders the block model; otherwise the block entity renderer draws it.
        return state.m_61143_(VISUAL) ? RenderShape.MODEL : RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * VISUAL must be added here; otherwise states have no such property, and setting or reading it
     * in the constructor or in m_7514_ throws.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(VISUAL);
    }

    /**
     * Each placed block gets its own RealmBlockEntity, whose fields keep their defaults until
     * m_6402_ fills them.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new RealmBlockEntity(pos, state);
    }

    /**
     * The client returns SUCCESS at once without checking ownership, and the server makes the real
     * decision.
     */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResult.PASS;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.PASS;
        }

        BlockEntity be = serverLevel.m_7702_(pos);
        if (!(be instanceof RealmBlockEntity realmBe)) {
            return InteractionResult.PASS;
        }

        // A null owner blocks everyone, operators included, because the owner null check comes
        // first in the condition.
        boolean isOp = serverPlayer.m_20310_(2);
        if (realmBe.getOwner() != null && (realmBe.getOwner().equals(serverPlayer.m_20148_()) || isOp)) {
            MenuProvider provider = new SimpleMenuProvider(
                    (windowId, inv, p) -> new RealmBlockMenu(windowId, inv, pos),
                    Component.m_237113_("Realm Settings")
            );
            // Passing pos writes it into the open-screen buffer, so the client-side menu is built
            // for the same block.
            NetworkHooks.openScreen(serverPlayer, provider, pos);
        } else {
            // Anyone who is neither the owner nor an operator gets a text message instead of the
            // menu.
            serverPlayer.m_5661_(Component.m_237113_("所有者のみ設定GUIを開けます"), true);
        }

        // Both branches consume the interaction on the server.
        return InteractionResult.CONSUME;
    }

    /**
     * This runs for any placer, but a realm is created only for server-side placement by a Player.
     * A block placed any other way keeps its block-entity defaults and has no owner.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        if (level.f_46443_) {
            return;
        }

        if (!(level instanceof ServerLevel serverLevel) || !(placer instanceof Player player)) {
            return;
        }

        RealmDefinition candidate = RealmDefinition.createNew(
                player.m_20148_(),
            serverLevel.m_46472_(),
                pos,
                DEFAULT_RADIUS,
                0,
                DEFAULT_TRACK
        );

        RealmSavedData data = RealmSavedData.get(serverLevel.m_7654_());

        // Validate the new realm against all existing ones.
        RealmPlacementValidator.Result result = RealmPlacementValidator.validatePlacement(candidate, data.all());
        // Any result other than ALLOW replaces the block with the Blocks.f_50016_ default state
        // using update flags 3, and nothing is saved or sent.
        if (result != RealmPlacementValidator.Result.ALLOW) {
            // Deny by removing the placed block.
            serverLevel.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return;
        }

        RealmDefinition realm = candidate;

        // Saving happens before the network send, so the realm being broadcast is already in the
        // saved data.
        data.upsert(realm);
        RealmNetwork.sendUpsertNear(serverLevel.m_7654_(), realm);

        // The copy order matters: setShape runs before setRadius and setBoxRadii because both of
        // those setters handle radius differently depending on the shape. Box radii are copied
        // only for BOX realms.
        BlockEntity be = serverLevel.m_7702_(pos);
        if (be instanceof RealmBlockEntity realmBe) {
            realmBe.setOwner(player.m_20148_());
            realmBe.setRealmId(realm.id());
            realmBe.setShape(realm.shape());
            realmBe.setRadius(realm.radius());
            if (realm.shape() == RealmDefinition.Shape.BOX) {
                realmBe.setBoxRadii(realm.radiusX(), realm.radiusZ());
            }
            realmBe.setPriority(realm.priority());
            realmBe.setBgmTrack(realm.bgmTrack());
            realmBe.setBgmVolume0to100(realm.bgmVolume0to100());
            realmBe.setBgmMode(realm.bgmMode());
            realmBe.setBgmPlaylist(realm.bgmPlaylist());
            realmBe.setEnabled(realm.enabled());
            realmBe.setColor(realm.color());
            realmBe.setDisguiseState(realm.disguiseState());
        }
    }

}
