// Stand-in for the game's frame renderer (Minecraft 1.20.1): it runs a frame's events in the
// game's order, with the fog, camera and stages, and draws nothing. What the frame was asked to
// show (fog colour and distances, GUI fills, vertex buffers, block states) is kept in its Frame.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * The frame's events are posted, but only four level stages and three GUI overlays, each overlay
 * with Pre alone; the game posts more stages, and a Post after each overlay.
 */
public class GameRenderer {
    public static final float RENDER_DISTANCE = 192.0F;
    public static final float[] SKY_FOG = {0.62F, 0.75F, 1.0F};
    private static final String[] OVERLAYS = {"hotbar", "crosshair", "chat_panel"};

    /** What one frame was asked to show. */
    public record Frame(float[] fogColor, float[] fogDistances, FogShape[] fogShape, List<int[]> fills,
                        List<BufferBuilder.RenderedBuffer> buffers, List<BlockState> blocks) {
    }

    private static Frame frame = newFrame();
    public final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> blockEntityRenderers = new LinkedHashMap<>();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new LinkedHashMap<>();

    private static Frame newFrame() {
        return new Frame(SKY_FOG.clone(), new float[]{RENDER_DISTANCE - 19.2F, RENDER_DISTANCE}, new FogShape[]{FogShape.CYLINDER},
                new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
    }

    public static Frame frame() {
        return frame;
    }

    /**
     * Always null here, where the game hands back a loaded shader.
     */
    public static ShaderInstance m_172811_() {
        return null;
    }

    /** Renders one frame of the client's level and HUD, then returns what it showed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Frame render(Minecraft mc, float partialTick) {
        frame = newFrame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            Camera camera = new Camera(new Vec3(mc.f_91074_.m_20185_(), mc.f_91074_.m_20188_(), mc.f_91074_.m_20189_()));
            ViewportEvent.ComputeFogColor color = new ViewportEvent.ComputeFogColor(camera, SKY_FOG[0], SKY_FOG[1], SKY_FOG[2]);
            MinecraftForge.EVENT_BUS.post(color);
            frame.fogColor()[0] = color.getRed();
            frame.fogColor()[1] = color.getGreen();
            frame.fogColor()[2] = color.getBlue();
            ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(camera, frame.fogDistances()[0], frame.fogDistances()[1], FogShape.CYLINDER);
            if (MinecraftForge.EVENT_BUS.post(fog)) {
                frame.fogDistances()[0] = fog.getNearPlaneDistance();
                frame.fogDistances()[1] = fog.getFarPlaneDistance();
                frame.fogShape()[0] = fog.getFogShape();
            }
            PoseStack poseStack = new PoseStack();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, camera));
            for (BlockEntity be : mc.f_91073_.blockEntities()) {
                // A fixed 64-block radius around the camera with no frustum test; the game also
                // culls by view and by each renderer's own view distance.
                if (be.m_58899_().distToCenterSqr(camera.m_90583_().f_82479_, camera.m_90583_().f_82480_, camera.m_90583_().f_82481_) > 64 * 64) continue;
                BlockEntityRenderer renderer = renderers.computeIfAbsent(be.m_58903_(), t -> {
                    BlockEntityRendererProvider<?> p = blockEntityRenderers.get(t);
                    return p == null ? null : p.m_173570_(new BlockEntityRendererProvider.Context());
                });
                // Always lit at full brightness, where the game uses the light at the block
                // entity's position.
                if (renderer != null) renderer.m_6922_(be, partialTick, poseStack, new MultiBufferSource() { }, 0xF000F0, OverlayTexture.f_118083_);
            }
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, camera));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, camera));
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, camera));
            GuiGraphics gui = new GuiGraphics();
            for (String overlay : OVERLAYS) {
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), gui, overlay));
            }
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_88315_(new GuiGraphics(), 0, 0, partialTick);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
        return frame;
    }
}
