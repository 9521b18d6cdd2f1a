/*
 * Draws a realm block entity as a single block model, choosing the model on every frame. It looks
 * up the client-cached RealmDefinition whose center equals the entity's position in the same
 * dimension. With no realm, or a realm without a disguise, it draws the entity's own block state.
 * Otherwise it draws the realm's disguise state, unless the local player owns the realm, has Realm
 * Vision enabled and is sneaking.
 */
package com.example.examplemod.client.render;

import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.client.RealmVisionClient;
import com.example.examplemod.content.RealmBlock;
import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.realm.RealmDefinition;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public final class RealmBlockEntityRenderer implements BlockEntityRenderer<RealmBlockEntity> {

    private final BlockRenderDispatcher blockRenderer;

    public RealmBlockEntityRenderer(BlockEntityRendererProvider.Context context) {
        // Takes the block render dispatcher from the running client instance.
        this.blockRenderer = Minecraft.m_91087_().m_91289_();
    }

    @Override
    public void m_6922_(RealmBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
        Level level = blockEntity.m_58904_();
        // A block entity with no level draws nothing.
        if (level == null) {
            return;
        }

        ResourceLocation dim = level.m_46472_().m_135782_();
        RealmDefinition realm = RealmBlockEntityRenderer.findByCenter(dim, blockEntity.m_58899_());

        BlockState stateToRender;

        // - RealmDefinition 이 없으면 RealmBlockEntity 의 BlockState(BE state)를 그대로 렌더한다.
        // - RealmDefinition 이 존재한다면 disguiseState/real(BE state) 규칙을 따른다.
        if (realm == null) {
            BlockState beState = blockEntity.m_58900_();
            // Where the state has the VISUAL property it is forced to true before drawing, and
            // states without it are drawn as they are.
            if (beState.m_61138_(RealmBlock.VISUAL)) {
                beState = beState.m_61124_(RealmBlock.VISUAL, true);
            }
            stateToRender = beState;
        } else {
            Player player = Minecraft.m_91087_().f_91074_;
            // 위장 상태 표시 규칙:
            // - 소유자가 shift(sneak) + Realm Vision을 켠 경우에만 실제 블록(BE state)을 보여준다.
            // - 비소유자는 항상 위장(disguiseState) 만 보이도록 한다.
            boolean hasDisguise = realm.disguiseState() != null;
            // With no local player isOwner is false, so a disguised realm shows its disguise.
            boolean isOwner = player != null && realm.owner().equals(player.m_20148_());
            boolean isShiftRealmVision = isOwner
                    && RealmVisionClient.isEnabled()
                    && player != null
                    && player.m_6144_();

            // Example: an owner who is sneaking with Realm Vision on sees the real state, while
            // the same owner standing, or any other player, sees the disguise. A realm without a
            // disguise shows the real state to everyone.
            boolean showReal = !hasDisguise || isShiftRealmVision;

            if (showReal) {
                BlockState real = blockEntity.m_58900_();
                if (real.m_61138_(RealmBlock.VISUAL)) {
                    real = real.m_61124_(RealmBlock.VISUAL, true);
                }
                stateToRender = real;
            } else {
                stateToRender = realm.disguiseState();
                if (stateToRender == null) {
                    // 방어: 디스가이즈가 null이면 그냥 real을 렌더해서 안 보이지 않게 한다.
                    BlockState real = blockEntity.m_58900_();
                    if (real.m_61138_(RealmBlock.VISUAL)) {
                        real = real.m_61124_(RealmBlock.VISUAL, true);
                    }
                    stateToRender = real;
                }
            }
        }

        // Push and pop enclose the draw so the caller's pose is restored afterwards; packedLight
        // is passed through, while packedOverlay is replaced by a fixed overlay.
        poseStack.m_85836_();
        this.blockRenderer.renderSingleBlock(
                stateToRender,
                poseStack,
                buffer,
                packedLight,
                OverlayTexture.f_118083_,
                ModelData.EMPTY,
                null
        );
        poseStack.m_85849_();
    }

    /**
     * Linear scan of every realm cached for the dimension, run per frame for each block entity.
     * When several realms share a center the first in the cache's iteration order wins, and no
     * match gives null.
     */
    private static RealmDefinition findByCenter(ResourceLocation dimension, BlockPos pos) {
        for (RealmDefinition realm : RealmClientCache.getAllFor(dimension)) {
            if (realm.center().equals(pos)) {
                return realm;
            }
        }
        return null;
    }
}
