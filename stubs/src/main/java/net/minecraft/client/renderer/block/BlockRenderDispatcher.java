// Stand-in for the game's block renderer (Minecraft 1.20.1): nothing is drawn; each block state
// rendered is handed to the frame.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int packedLight, int packedOverlay,
                                  ModelData modelData, RenderType renderType) {
        GameRenderer.frame().blocks().add(state);
    }
}
