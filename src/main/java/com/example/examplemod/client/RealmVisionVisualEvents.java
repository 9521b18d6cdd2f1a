/*
 * Drives the client-side look of the realm the player stands in. It blends fog colour and pulls
 * fog closer, draws a screen overlay and a sky wash, draws a translucent wall on a realm's
 * boundary, and spawns ambient particles and precipitation, each gated by that realm's module
 * data. The client tick handler is the only writer of the shared static state: the active realm,
 * its id and dimension, and a 0..1 time intensity that ramps up on entry and fades out on exit.
 * The render and fog callbacks read that state through computeIntensity, so they show nothing
 * until the tick has picked a realm. The range wall chooses its own realm on every frame.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.particle.PrecipParticleSpawnContext;
import com.example.examplemod.client.particle.RiseParticleSpawnContext;
import com.example.examplemod.content.ModParticles;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.module.RealmVisionVisualModule;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustColorTransitionOptions;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RealmVisionVisualEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * These ids are compared with the configured particle id. The two dust ids get coloured
     * options built in resolveParticle, and the two entity-effect ids take their colour through
     * the velocity arguments in isSpeedAsColorParticle.
     */
    private static final ResourceLocation DUST_ID = ResourceLocation.m_135820_("minecraft:dust");
    private static final ResourceLocation DUST_COLOR_TRANSITION_ID = ResourceLocation.m_135820_("minecraft:dust_color_transition");
    private static final ResourceLocation ENTITY_EFFECT_ID = ResourceLocation.m_135820_("minecraft:entity_effect");
    private static final ResourceLocation AMBIENT_ENTITY_EFFECT_ID = ResourceLocation.m_135820_("minecraft:ambient_entity_effect");

    /**
     * The id and dimension together identify the realm the ramp belongs to. When either is null,
     * computeIntensity returns 0 for every realm.
     */
    private static UUID activeRealmId;
    private static ResourceLocation activeDimension;
    // Realm the player is currently in, refreshed each client tick and read by the render callbacks.
    private static RealmDefinition activeRealm;
    /**
     * Held in 0..1. It rises by 1/rampUpTicks on each tick inside an enabled realm and falls by
     * 1/lastRampDownTicks on each tick outside one. All visual strengths are scaled from it.
     */
    private static float timeIntensity01;
    /**
     * Keeps the ramp-down length of the realm last entered, so the fade still has a duration after
     * the player has left and that realm's module is no longer read. It goes back to 20 once the
     * fade reaches zero.
     */
    private static int lastRampDownTicks = 20;

    /**
     * Set on the first tick that has a world and player, and never cleared in this class, so the
     * info line is logged once per class load.
     */
    private static boolean loggedActive;
    /**
     * Once set, it is never cleared here, so the particle-setting message is shown at most once
     * per class load.
     */
    private static boolean warnedParticleSetting;

    private RealmVisionVisualEvents() {
    }

    /**
     * Reset at the start of each render tick and set once onOverlay has drawn, so the full-screen
     * tint is painted once per frame even though the overlay event fires once per GUI overlay
     * layer.
     */
    private static boolean overlayDrawnThisFrame;

    /**
     * The START phase runs before the frame's GUI is drawn, which clears the overlay guard ahead
     * of any RenderGuiOverlayEvent in that frame.
     */
    @SubscribeEvent
    public static void onRenderTick(TickEvent.RenderTickEvent event) {
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        overlayDrawnThisFrame = false;
    }

    /**
     * Runs at LOWEST priority, so it sees the fog colour left by every other handler and blends
     * toward the realm colour on top of it. It exits unless the realm's module and its fog switch
     * are both enabled and the scaled intensity stays above 0.01.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        RealmDefinition realm = getActiveRealm();
        if (realm == null) {
            return;
        }

        CompoundTag module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
        if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.fogEnabled(module)) {
            return;
        }

        float intensity = computeIntensity(realm);
        if (intensity <= 0.01F) {
            return;
        }

        // The time ramp and the module strength multiply together. For example, time 1.0 and
        // strength 0.8 give 0.8, and the early exit below drops effects too faint to see.
        intensity *= RealmVisionVisualModule.strength01(module);
        if (intensity <= 0.01F) {
            return;
        }

        // The packed 24-bit colour is split into channels of 0..1 so it matches the float fog
        // colour the event carries.
        int rgb24 = realm.color().toRgb24();
        float rr = ((rgb24 >> 16) & 0xFF) / 255.0F;
        float gg = ((rgb24 >> 8) & 0xFF) / 255.0F;
        float bb = (rgb24 & 0xFF) / 255.0F;

        // Tint-only fog color.
        float blend = 0.55F * intensity;
        // The blend weight tops out at 0.55, so the vanilla fog colour always keeps a share. With
        // intensity 0.8 the weight is 0.44.
        event.setRed(Mth.m_14179_(blend, event.getRed(), rr));
        event.setGreen(Mth.m_14179_(blend, event.getGreen(), gg));
        event.setBlue(Mth.m_14179_(blend, event.getBlue(), bb));
    }

    /**
     * Shares the gating of onFogColor. It shortens fog distances as the intensity grows: at
     * intensity 0.8 the far plane is scaled by 0.72 and the near plane by 0.88.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        RealmDefinition realm = getActiveRealm();
        if (realm == null) {
            return;
        }

        CompoundTag module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
        if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.fogEnabled(module)) {
            return;
        }

        float intensity = computeIntensity(realm);
        if (intensity <= 0.01F) {
            return;
        }

        intensity *= RealmVisionVisualModule.strength01(module);
        if (intensity <= 0.01F) {
            return;
        }

        // Pull the fog closer as intensity rises.
        float farFactor = 1.0F - (0.35F * intensity);
        float nearFactor = 1.0F - (0.15F * intensity);
        event.scaleFarPlaneDistance(farFactor);
        event.scaleNearPlaneDistance(nearFactor);
        // Spherical fog keeps the shortened distance the same in every direction around the
        // camera.
        event.setFogShape(FogShape.SPHERE);
        // Forge applies the changes to a RenderFog event only when the event is cancelled. Without
        // this line the scaled planes and the fog shape would be ignored.
        event.setCanceled(true);
    }

    /**
     * Paints a flat translucent tint over the whole GUI window when the realm's overlay switch is
     * on. The frame guard is checked first so that the tint is not stacked once per overlay layer.
     */
    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre event) {
        if (overlayDrawnThisFrame) {
            return;
        }

        RealmDefinition realm = getActiveRealm();
        if (realm == null) {
            return;
        }

        CompoundTag module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
        if (!RealmVisionVisualModule.isEnabled(module)) {
            return;
        }

        float intensity = computeIntensity(realm);
        if (intensity <= 0.01F) {
            return;
        }

        boolean didDraw = false;

        if (RealmVisionVisualModule.overlayEnabled(module)) {
            float hud = intensity;
            hud *= RealmVisionVisualModule.strength01(module);
            if (hud > 0.01F) {
                int rgb24 = realm.color().toRgb24();

                // Alpha kept low so it doesn't hide the world.
                int alpha = (int) (30.0F * hud);
                // The multiplier of 30 keeps the tint faint: hud 1.0 gives alpha 30 and hud 0.5
                // gives 15. The call is given 0 and 80 as its bounds.
                alpha = Mth.m_14045_(alpha, 0, 80);
                if (alpha > 0) {
                    // The alpha byte goes into the top 8 bits. The colour is masked to 24 bits
                    // first, so a stray high byte in the realm colour cannot corrupt the alpha.
                    int argb = (alpha << 24) | (rgb24 & 0x00FFFFFF);
                    int w = event.getWindow().m_85445_();
                    int h = event.getWindow().m_85446_();
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                    // The fill spans from 0,0 to the GUI window size given by the two calls above,
                    // so the whole screen is covered.
                    event.getGuiGraphics().m_280509_(0, 0, w, h, argb);
                    didDraw = true;
                }
            }
        }

        // The guard is set only after a real draw. A frame where the alpha rounds to zero leaves
        // the later overlay events free to try again.
        if (didDraw) {
            overlayDrawnThisFrame = true;
        }
    }

    /**
     * Runs once per frame at the AFTER_SKY stage and lays a full-screen translucent quad over the
     * sky before terrain is drawn. Its strength is the time ramp times the module strength times
     * the sky strength, and its colours come from the realm, a configured colour, or a
     * top-to-bottom gradient between them. Every GL state it changes is restored in the finally
     * block.
     */
    @SubscribeEvent
    public static void onSkyTint(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        RealmDefinition realm = getActiveRealm();
        if (realm == null) {
            return;
        }

        CompoundTag module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
        if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.skyTintEnabled(module)) {
            return;
        }

        float intensityBase = computeIntensity(realm);
        if (intensityBase <= 0.01F) {
            return;
        }

        // The module strength is applied before the sky-specific strength. With time 1.0, strength
        // 0.8 and sky strength 0.5 the result is 0.4.
        intensityBase *= RealmVisionVisualModule.strength01(module);
        if (intensityBase <= 0.01F) {
            return;
        }

        // Apply sky strength separately so sky can be toned down without affecting other tinting.
        float skyStrength01 = RealmVisionVisualModule.skyTintStrength01(module);
        float intensity = intensityBase * skyStrength01;
        if (intensity <= 0.01F) {
            return;
        }

        boolean useRealmColor = RealmVisionVisualModule.skyTintUseRealmColor(module);
        int realmRgb24 = realm.color().toRgb24() & 0x00FFFFFF;

        // Gradient mode: the mixed color at the top, the realm color at the bottom.
        boolean gradient = RealmVisionVisualModule.skyTintGradient(module);

        // Determine top/bottom colors.
        int topRgb24;
        int bottomRgb24;

        // With the realm colour in use, top and bottom are the same, so no gradient is drawn even
        // if the gradient switch is on. Otherwise the top colour mixes realm and configured colour
        // by sky strength: at 0 it is the realm colour and at 1 it is the configured colour.
        if (useRealmColor) {
            topRgb24 = realmRgb24;
            bottomRgb24 = realmRgb24;
        } else {
            int specifiedRgb24 = RealmVisionVisualModule.skyTintColorRgb24(module) & 0x00FFFFFF;

            // Mix between realm color and specified color based on sky strength.
            topRgb24 = lerpRgb24(realmRgb24, specifiedRgb24, skyStrength01);

            // The gradient only matters when the top colour has been mixed. Its bottom edge stays
            // the pure realm colour.
            if (gradient) {
                bottomRgb24 = realmRgb24;
            } else {
                bottomRgb24 = topRgb24;
            }
        }

        // The alpha is the full-range version of the intensity: 0.4 gives 102 and 0.5 gives 127,
        // since the cast truncates. Both corners of the quad share this alpha.
        int alpha = (int) (255.0F * intensity);
        alpha = Mth.m_14045_(alpha, 0, 255);
        if (alpha <= 0) {
            return;
        }

        float topR = ((topRgb24 >> 16) & 0xFF) / 255.0F;
        float topG = ((topRgb24 >> 8) & 0xFF) / 255.0F;
        float topB = (topRgb24 & 0xFF) / 255.0F;
        float bottomR = ((bottomRgb24 >> 16) & 0xFF) / 255.0F;
        float bottomG = ((bottomRgb24 >> 8) & 0xFF) / 255.0F;
        float bottomB = (bottomRgb24 & 0xFF) / 255.0F;
        float aa = alpha / 255.0F;

        // A non-positive size would make the orthographic projection below degenerate, so the pass
        // is skipped.
        int w = mc.m_91268_().m_85441_();
        int h = mc.m_91268_().m_85442_();
        if (w <= 0 || h <= 0) {
            return;
        }

        // A copy of the current projection is kept, because the matrix is replaced below and must
        // be put back exactly for the rest of the level render.
        Matrix4f prevProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        PoseStack mv = RenderSystem.getModelViewStack();
        // Tracks whether the model-view stack was pushed. The finally block pops only in that
        // case, so an exception thrown before the push cannot unbalance the stack.
        boolean pushed = false;

        try {
            mv.m_85836_();
            pushed = true;
            mv.m_166856_();
            RenderSystem.applyModelViewMatrix();

            // The orthographic projection puts 0,0 at the top-left and w,h at the bottom-right, so
            // y equal to h is the bottom edge of the screen.
            RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, w, h, 0.0F, -1.0F, 1.0F), VertexSorting.f_276633_);

            // The quad must not be hidden by the sky's depth and must not write depth, otherwise
            // terrain drawn afterwards would be clipped by a flat screen-space plane.
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.setShader(GameRenderer::m_172811_);

            BufferBuilder bufferBuilder = Tesselator.m_85913_().m_85915_();
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
            float bottomA = aa;
            float topA = aa;
            // The first two vertices lie on the bottom edge and take the bottom colour, and the
            // last two lie on the top edge and take the top colour. The colour interpolation
            // across the quad therefore produces the vertical gradient.
            bufferBuilder.m_5483_(0.0D, (float) h, 0.0D).m_85950_(bottomR, bottomG, bottomB, bottomA).m_5752_();
            bufferBuilder.m_5483_((float) w, (float) h, 0.0D).m_85950_(bottomR, bottomG, bottomB, bottomA).m_5752_();
            bufferBuilder.m_5483_((float) w, 0.0D, 0.0D).m_85950_(topR, topG, topB, topA).m_5752_();
            bufferBuilder.m_5483_(0.0D, 0.0D, 0.0D).m_85950_(topR, topG, topB, topA).m_5752_();
            BufferUploader.m_231202_(bufferBuilder.m_231175_());
        } finally {
            // The restore order undoes the setup above: blend off, depth writes and depth test
            // back on, the saved projection, then the model-view pop.
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.setProjectionMatrix(prevProj, VertexSorting.f_276633_);
            if (pushed) {
                mv.m_85849_();
                RenderSystem.applyModelViewMatrix();
            }
        }


    }

    /**
     * Draws a translucent wall on the chosen realm's horizontal boundary, either a box of four
     * faces or a 96-segment ring. Its height is centred on the player's eye and it fades with
     * distance. It does not use the time ramp, so the wall can be seen from outside a realm the
     * player has not entered.
     */
    @SubscribeEvent
    public static void onRangeVisual(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return;
        }

        // Determine dimension+player pos.
        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        BlockPos playerPos = mc.f_91074_.m_20183_();

        // Pick the realm whose boundary to draw (the one the player is in, or a nearby one).
        RealmDefinition realm = selectRealmForRangeVisual(dim, playerPos);
        if (realm == null) {
            return;
        }

        CompoundTag module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
        if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.rangeVisualEnabled(module)) {
            return;
        }

        // Only module and range strengths feed this value, so a realm left inactive by the tick
        // handler can still show its wall.
        float intensity = RealmVisionVisualModule.strength01(module) * RealmVisionVisualModule.rangeVisualStrength01(module);

        // Fade based on the distance to the boundary.
        intensity *= computeRangeVisualDistanceFactor(realm, playerPos);
        // Inside or on the boundary the factor is 1. Outside it falls linearly to 0 at the fade
        // distance, and the draw is skipped there.
        if (intensity <= 0.01F) {
            return;
        }

        int rgb24;
        // There are three colour sources: the realm colour when range-use-realm is set, otherwise
        // the sky-tint choice of realm colour or sky-tint configured colour.
        if (RealmVisionVisualModule.rangeVisualUseRealmColor(module)) {
            rgb24 = realm.color().toRgb24();
        } else {
            // Reuse sky-tint settings for color unless use-realm is enabled.
            if (RealmVisionVisualModule.skyTintUseRealmColor(module)) {
                rgb24 = realm.color().toRgb24();
            } else {
                rgb24 = RealmVisionVisualModule.skyTintColorRgb24(module);
            }
        }

        // Ensure the boundary visual is not invisible.
        rgb24 = boostRgb24ForVisibility(rgb24);
        float rr = ((rgb24 >> 16) & 0xFF) / 255.0F;
        float gg = ((rgb24 >> 8) & 0xFF) / 255.0F;
        float bb = (rgb24 & 0xFF) / 255.0F;

        // The wall's alpha is 0.55 times the intensity, with 0 and 0.55 given to the call as
        // bounds, so even at full strength the wall stays see-through.
        float aa = Mth.m_14036_(0.55F * intensity, 0.0F, 0.55F);
        if (aa <= 0.01F) {
            return;
        }

        BlockPos c = realm.center();
        double cx = c.m_123341_() + 0.5D;
        double cz = c.m_123343_() + 0.5D;

        // Adding 0.5 puts the wall on the outer face of the edge block, because the centre is also
        // offset by 0.5 to the block middle. The 0.5 floor keeps a zero or negative radius from
        // collapsing the wall.
        double rx = Math.max(0.5D, (realm.shape() == RealmDefinition.Shape.BOX ? realm.radiusX() : realm.radius()) + 0.5D);
        double rz = Math.max(0.5D, (realm.shape() == RealmDefinition.Shape.BOX ? realm.radiusZ() : realm.radius()) + 0.5D);

        double eyeY = mc.f_91074_.m_20188_();
        // The height has a floor of 2 blocks. A height of 10 spans from eye minus 5 to eye plus 5.
        double heightBlocks = Math.max(2.0D, RealmVisionVisualModule.rangeVisualHeightBlocks(module));
        double half = heightBlocks / 2.0D;
        double yMin = eyeY - half;
        double yMax = eyeY + half;

        // Respect realm Y-range if enabled.
        if (realm.yRangeEnabled()) {
            yMin = Math.max(yMin, realm.minY());
            // maxY plus 1 reaches the top face of the highest block in the range. If the clipped
            // span becomes empty, as when the eye is far above maxY, the check below returns.
            yMax = Math.min(yMax, realm.maxY() + 1.0D);
        }
        if (yMax <= yMin + 0.01D) {
            return;
        }

        Vec3 cam = event.getCamera().m_90583_();
        PoseStack poseStack = event.getPoseStack();

        poseStack.m_85836_();
        try {
            // The vertices are given in world coordinates. Translating by minus the camera
            // position turns them into the camera-relative space that this render stage expects.
            poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
            Matrix4f mat = poseStack.m_85850_().m_252922_();

            RenderSystem.enableBlend();
            // SRC_ALPHA with ONE adds the wall colour onto what is already drawn, so overlapping
            // faces brighten instead of hiding each other.
            RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
            // Culling is off so each face shows from both sides. From inside the realm the player
            // sees the back sides of the faces.
            RenderSystem.disableCull();
            // Keep depth testing on, but don't write to the depth buffer.
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(false);

            RenderSystem.setShader(GameRenderer::m_172811_);

            BufferBuilder bufferBuilder = Tesselator.m_85913_().m_85915_();
            bufferBuilder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

            // Each face is four vertices forming one quad. The four faces together form an open
            // box with no top or bottom cap.
            if (realm.shape() == RealmDefinition.Shape.BOX) {
                double xMin = cx - rx;
                double xMax = cx + rx;
                double zMin = cz - rz;
                double zMax = cz + rz;

                // 4 vertical faces
                // -Z face
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMin, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMin, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMax, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMax, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();

                // +Z face
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMin, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMin, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMax, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMax, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();

                // -X face
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMin, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMin, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMax, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMin, (float) yMax, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();

                // +X face
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMin, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMin, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMax, (float) zMax).m_85950_(rr, gg, bb, aa).m_5752_();
                bufferBuilder.m_252986_(mat, (float) xMax, (float) yMax, (float) zMin).m_85950_(rr, gg, bb, aa).m_5752_();
            } else {
                // CIRCLE: approximate with a radial wall (quads around the perimeter).
                // Use max radius to avoid mismatches if rx/rz set for circle (should be equal, but be safe).
                double r = Math.max(rx, rz);
                // With 96 segments each quad spans 3.75 degrees. On a radius of 100 blocks that is
                // a chord of about 6.5 blocks.
                final int segments = 96;
                double step = (Math.PI * 2.0D) / segments;
                for (int i = 0; i < segments; i++) {
                    double t0 = i * step;
                    double t1 = (i + 1) * step;

                    double x0 = cx + Math.cos(t0) * r;
                    double z0 = cz + Math.sin(t0) * r;
                    double x1 = cx + Math.cos(t1) * r;
                    double z1 = cz + Math.sin(t1) * r;

                    // Consecutive segments share their edge points, so the ring closes with no
                    // gaps: the last segment ends at 2π, which is the same point as angle 0.
                    bufferBuilder.m_252986_(mat, (float) x0, (float) yMin, (float) z0).m_85950_(rr, gg, bb, aa).m_5752_();
                    bufferBuilder.m_252986_(mat, (float) x1, (float) yMin, (float) z1).m_85950_(rr, gg, bb, aa).m_5752_();
                    bufferBuilder.m_252986_(mat, (float) x1, (float) yMax, (float) z1).m_85950_(rr, gg, bb, aa).m_5752_();
                    bufferBuilder.m_252986_(mat, (float) x0, (float) yMax, (float) z0).m_85950_(rr, gg, bb, aa).m_5752_();
                }
            }

            // The finally block pops the pose entry pushed above and puts back the blend function,
            // culling and depth writes, then turns blending off again.
            BufferUploader.m_231202_(bufferBuilder.m_231175_());
        } finally {
            poseStack.m_85849_();
            RenderSystem.defaultBlendFunc();
            RenderSystem.enableCull();
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Prefers the realm that contains the player, provided its range wall is enabled. If there is
     * none, it scans every realm in the dimension and returns the one whose boundary is nearest in
     * XZ within that realm's fade distance. It returns null when no realm qualifies.
     */
    private static RealmDefinition selectRealmForRangeVisual(ResourceLocation dim, BlockPos playerPos) {
        // Normal selection: inside realm if applicable (XZ + yRange).
        RealmDefinition inside = RealmClientCache.selectRealmAt(dim, playerPos, false);
        if (inside != null) {
            CompoundTag module = inside.getOrCreateModuleData(RealmVisionVisualModule.ID);
            if (RealmVisionVisualModule.isEnabled(module) && RealmVisionVisualModule.rangeVisualEnabled(module)) {
                return inside;
            }
        }

        // Outside selection: pick the nearest realm within a reasonable range.
        RealmDefinition best = null;
        double bestDist = Double.POSITIVE_INFINITY;
        // Realms with a Y range skip the player's block Y when it lies outside minY..maxY, so
        // walls of realms on other floors are not picked.
        for (RealmDefinition r : RealmClientCache.getAllFor(dim)) {
            if (r == null) continue;
            if (r.yRangeEnabled()) {
                int y = playerPos.m_123342_();
                if (y < r.minY() || y > r.maxY()) {
                    continue;
                }
            }

            CompoundTag module = r.getOrCreateModuleData(RealmVisionVisualModule.ID);
            if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.rangeVisualEnabled(module)) {
                continue;
            }

            // Distance to the boundary in XZ (never negative).
            double d = distanceToBoundaryXZ(r, playerPos);
            // Each realm uses its own fade distance, so a large realm can win from farther away
            // than a small one.
            if (d > rangeVisualOutsideMaxDistance(r)) {
                continue;
            }

            // The strict comparison keeps the first realm found when two are equally near.
            if (d < bestDist) {
                bestDist = d;
                best = r;
            }
        }

        return best;
    }

    /**
     * Maps the boundary distance to a fade of 0..1. For example, 24 blocks away with a fade
     * distance of 48 gives 1 − 0.5 = 0.5, and 48 blocks or more gives 0.
     */
    private static float computeRangeVisualDistanceFactor(RealmDefinition realm, BlockPos playerPos) {
        double d = distanceToBoundaryXZ(realm, playerPos);
        if (d <= 0.01D) {
            return 1.0F;
        }

        double max = rangeVisualOutsideMaxDistance(realm);
        if (max <= 0.01D) {
            return 0.0F;
        }

        return 1.0F - Mth.m_14036_((float) (d / max), 0.0F, 1.0F);
    }

    /**
     * The fade distance is half the largest horizontal radius, held to 48..160. A radius of 64
     * gives 32, which is raised to 48. A radius of 200 gives 100. A radius of 400 gives 200, which
     * is lowered to 160.
     */
    private static double rangeVisualOutsideMaxDistance(RealmDefinition realm) {
        // Scale fade-out distance by realm size so large realms are visible from farther away,
        // but keep it bounded to avoid drawing into the far distance.
        double byRadius = realm.maxHorizontalRadius() * 0.5D;
        return Math.max(48.0D, Math.min(160.0D, byRadius));
    }

    /**
     * Both the centre and the player use block-middle coordinates (plus 0.5), so a player in the
     * centre block measures a distance of exactly 0 from the centre.
     */
    private static double distanceToBoundaryXZ(RealmDefinition realm, BlockPos playerPos) {
        double cx = realm.center().m_123341_() + 0.5D;
        double cz = realm.center().m_123343_() + 0.5D;
        double px = playerPos.m_123341_() + 0.5D;
        double pz = playerPos.m_123343_() + 0.5D;
        double dx = px - cx;
        double dz = pz - cz;

        if (realm.shape() == RealmDefinition.Shape.BOX) {
            // These are the same 0.5-padded half-extents the wall is drawn with, so a distance of
            // zero matches the drawn face.
            double rx = Math.max(0.5D, realm.radiusX() + 0.5D);
            double rz = Math.max(0.5D, realm.radiusZ() + 0.5D);

            double adx = Math.abs(dx);
            double adz = Math.abs(dz);
            double ox = Math.max(0.0D, adx - rx);
            double oz = Math.max(0.0D, adz - rz);
            // Outside the box, the distance is the Euclidean distance to the nearest point of the
            // rectangle. For example, rx 8.5 and dx 10 with dz inside give 1.5. Inside, it is the
            // distance to the nearest side.
            boolean inside = (adx <= rx && adz <= rz);

            double signed;
            if (inside) {
                double ix = rx - adx;
                double iz = rz - adz;
                signed = -Math.min(ix, iz);
            } else {
                signed = Math.sqrt((ox * ox) + (oz * oz));
            }
            // The absolute value makes the inside distance positive too. Standing 3 blocks inside
            // a wall therefore measures 3, the same as standing 3 blocks outside.
            return Math.abs(signed);
        }

        double dist = Math.sqrt((dx * dx) + (dz * dz));
        double r = Math.max(0.5D, realm.radius() + 0.5D);
        // For a circle it is the gap between the player's radius from the centre and the padded
        // realm radius, on either side. Radius 5 inside a realm of radius 10 gives 5.5.
        return Math.abs(dist - r);
    }

    /**
     * Runs at the END of each client tick. It finds the realm under the player, moves the time
     * ramp, and then spawns this tick's precipitation and ambient particles for that realm. Both
     * spawn passes are gated by world time modulo their interval, so an interval of 4 spawns on
     * ticks 0, 4, 8 and so on.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            // With no world or player, all ramp state is dropped at once instead of fading, so
            // nothing from an earlier world survives into the next.
            activeRealmId = null;
            activeDimension = null;
            activeRealm = null;
            timeIntensity01 = 0.0F;
            return;
        }

        // One-time confirmation that the client effect layer is loaded.
        if (!loggedActive) {
            loggedActive = true;
            LOGGER.info("[BGM Fields] Vision visual events active");
        }

        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        // The same lookup that selectRealmForRangeVisual uses first, so a realm the player stands
        // in is the one both paths see.
        RealmDefinition realm = RealmClientCache.selectRealmAt(dim, mc.f_91074_.m_20183_(), false);

        boolean eligible = false;

        CompoundTag module = null;

        if (realm != null) {
            module = realm.getOrCreateModuleData(RealmVisionVisualModule.ID);
            // The module data is passed through ensureValid before any of its values are read on
            // this tick.
            RealmVisionVisualModule.ensureValid(module);
            eligible = RealmVisionVisualModule.isEnabled(module);
        }


        // Warn once if the player's particle setting is too low for Vision particles.
        if (!warnedParticleSetting && module != null) {
            // The message is sent only when the module wants particles or precipitation and the
            // video particle option is MINIMAL. It asks the player to raise the setting so that
            // Vision particles and rain can show.
            ParticleStatus status = mc.f_91066_.m_231929_().m_231551_();
            boolean wantsParticles = RealmVisionVisualModule.particlesEnabled(module) || RealmVisionVisualModule.precipitationEnabled(module);
            if (wantsParticles && status == ParticleStatus.MINIMAL) {
                warnedParticleSetting = true;
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(
                            Component.m_237113_(
                                    "BGM Fields: 粒子設定が『最小』のため、Vision粒子/RAINが表示されない場合があります（ビデオ設定→粒子表示を『すべて』推奨）"
                            ),
                            true
                    );
                }
            }
        }
        if (eligible) {
            UUID id = realm.id();
            // The ramp restarts from zero when entering a realm, or when the realm id or dimension
            // differs from the current ones. Staying in the same realm keeps the ramp climbing.
            if (activeRealmId == null || activeDimension == null || !activeRealmId.equals(id) || !activeDimension.equals(dim)) {
                // New entry: restart ramp-up.
                timeIntensity01 = 0.0F;
            }
            activeRealmId = id;
            activeDimension = dim;
            // Cache active realm for the render/event callbacks; it is kept while fading out.
            activeRealm = realm;

            // A floor of 1 stops division by zero. With rampUpTicks 20 each tick adds 0.05, and
            // full strength comes after 20 ticks.
            int rampUpTicks = Math.max(1, RealmVisionVisualModule.rampUpTicks(module));
            lastRampDownTicks = Math.max(1, RealmVisionVisualModule.rampDownTicks(module));

            timeIntensity01 = Math.min(1.0F, timeIntensity01 + (1.0F / rampUpTicks));
        } else {
            // Exit: fade out.
            timeIntensity01 = Math.max(0.0F, timeIntensity01 - (1.0F / Math.max(1, lastRampDownTicks)));
            // Once fully faded, the active realm is forgotten and the ramp-down length goes back
            // to its default of 20, so a later exit without a fresh entry still fades over a known
            // time.
            if (timeIntensity01 <= 0.0F) {
                activeRealmId = null;
                activeDimension = null;
                activeRealm = null;
                lastRampDownTicks = 20;
            }
        }

        // Vision precipitation, handled separately from the regular Vision particles.
        if (realm != null && module != null) {
            // Precipitation runs on its own interval and density, independent of the ambient
            // particle switch. Its strength still comes from the time ramp through
            // computeIntensity, which is zero unless this realm is the active one.
            if (RealmVisionVisualModule.isEnabled(module) && RealmVisionVisualModule.precipitationEnabled(module)) {
                int pInterval = RealmVisionVisualModule.precipitationInterval(module);
                if (mc.f_91073_.m_46467_() % pInterval == 0L) {
                    float pIntensity = computeIntensity(realm);
                    if (pIntensity > 0.01F) {
                        pIntensity *= RealmVisionVisualModule.strength01(module);
                        if (pIntensity > 0.01F) {
                            int baseDensity = RealmVisionVisualModule.precipitationDensity(module);
                            // The count is density times intensity, with 0 and 200 given as
                            // bounds: density 100 at intensity 0.5 spawns 50 drops per pulse.
                            int spawnCount = Mth.m_14045_(Math.round(baseDensity * pIntensity), 0, 200);
                            if (spawnCount > 0) {
                                int rgb24 = RealmVisionVisualModule.precipitationColorRgb24(module);
                                float rr = ((rgb24 >> 16) & 0xFF) / 255.0F;
                                float gg = ((rgb24 >> 8) & 0xFF) / 255.0F;
                                float bb = (rgb24 & 0xFF) / 255.0F;

                                int type = RealmVisionVisualModule.precipitationType(module);
                                // Type 1 selects snow, and every other value falls back to rain.
                                ParticleOptions precipParticle = (type == 1)
                                        ? ModParticles.PRECIP_SNOW.get()
                                        : ModParticles.PRECIP_RAIN.get();

                                double spread = RealmVisionVisualModule.precipitationSpreadBlocks(module);
                                double fallSpeed = RealmVisionVisualModule.precipitationFallSpeedBlocks(module);
                                double drift = RealmVisionVisualModule.precipitationDriftBlocks(module);

                                // Mode 1 scatters drops over the realm's footprint. Any other mode
                                // scatters them within the spread around the player.
                                boolean fieldMode = RealmVisionVisualModule.precipitationMode(module) == 1;
                                int heightMode = RealmVisionVisualModule.precipitationHeightMode(module);
                                double realmRadiusCircle = Math.max(0.0D, realm.radius());
                                double realmRadiusX = Math.max(0.0D, realm.radiusX());
                                double realmRadiusZ = Math.max(0.0D, realm.radiusZ());

                                double px = mc.f_91074_.m_20185_();
                                double pz = mc.f_91074_.m_20189_();
                                double py = mc.f_91074_.m_20186_();

                                // Base Y for spawning rain inside the realm.
                                // - PLAYER: always around the player's current Y (can spawn anywhere in the realm).
                                // - CENTER: spawn around the realm's center Y so it matches the boundary volume.
                                double baseY = py;
                                // Centre height is used only in field mode with height mode 1.
                                // Otherwise drops start above the player's feet.
                                if (fieldMode && heightMode == 1) {
                                    baseY = realm.center().m_123342_();
                                }

                                for (int i = 0; i < spawnCount; i++) {
                                    double sx;
                                    double sz;

                                    if (fieldMode) {
                                        // Sample points inside the realm footprint (circle or box).
                                        if (realm.shape() == RealmDefinition.Shape.BOX && (realmRadiusX > 0.0D || realmRadiusZ > 0.0D)) {
                                            // The box sampling is uniform over the rectangle of
                                            // the two radii, with the jitter added on top capped
                                            // at 0.2 of the spread.
                                            double dx = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * realmRadiusX;
                                            double dz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * realmRadiusZ;
                                            // Start around realm center for predictable containment.
                                            sx = realm.center().m_123341_() + 0.5D + dx;
                                            sz = realm.center().m_123343_() + 0.5D + dz;

                                            // Apply small jitter for natural look.
                                            sx += (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread * 0.2D;
                                            sz += (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread * 0.2D;
                                        } else if (realmRadiusCircle > 0.0D) {
                                            double u = mc.f_91073_.f_46441_.m_188500_();
                                            double ang = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0D;
                                            // Taking the square root of a uniform number makes
                                            // points uniform by area across the disc. Without it,
                                            // points would crowd toward the centre.
                                            double rad = Math.sqrt(u) * realmRadiusCircle;
                                            sx = realm.center().m_123341_() + 0.5D + Math.cos(ang) * rad;
                                            sz = realm.center().m_123343_() + 0.5D + Math.sin(ang) * rad;
                                            sx += (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread * 0.2D;
                                            sz += (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread * 0.2D;
                                        } else {
                                            // Fallback: spawn near player.
                                            double ox = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread;
                                            double oz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread;
                                            sx = px + ox;
                                            sz = pz + oz;
                                        }
                                    } else {
                                        double ox = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread;
                                        double oz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spread;
                                        sx = px + ox;
                                        sz = pz + oz;
                                    }
                                    // Drops appear 6 to 12 blocks above the base height.
                                    double sy = baseY + 6.0D + mc.f_91073_.f_46441_.m_188500_() * 6.0D;

                                    double vy;
                                    double vx;
                                    double vz;

                                    // Snow takes 0.6 to 1.2 times the fall speed with a floor of
                                    // 0.01, plus full drift. Rain takes 0.8 to 1.4 times the fall
                                    // speed with a floor of 0.05, plus 35% of the drift.
                                    if (type == 1) {
                                        // Snow falls slower and drifts around.
                                        vy = -Math.max(0.01D, fallSpeed * (0.6D + mc.f_91073_.f_46441_.m_188500_() * 0.6D));
                                        vx = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * drift;
                                        vz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * drift;
                                    } else {
                                        vy = -Math.max(0.05D, fallSpeed * (0.8D + mc.f_91073_.f_46441_.m_188500_() * 0.6D));
                                        vx = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * (drift * 0.35D);
                                        vz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * (drift * 0.35D);
                                    }


                                    // Colour and velocity for this one drop are set right before
                                    // its spawn call, once per drop, while the spawn call itself
                                    // passes zero velocity.
                                    PrecipParticleSpawnContext.setNext(new PrecipParticleSpawnContext.Params(rr, gg, bb, (float) vx, (float) vy, (float) vz));

                                    // Spawn as a local client particle.
                                    mc.f_91073_.m_7107_(precipParticle, sx, sy, sz, 0.0D, 0.0D, 0.0D);
                                }
                            }
                        }
                    }
                }
            }
        }


        // From here on the ambient particle pass runs. It needs the realm under the player and its
        // module, on top of the same enabled, interval and intensity checks used for
        // precipitation.
        if (realm == null || module == null) {
            return;
        }

        if (!RealmVisionVisualModule.isEnabled(module) || !RealmVisionVisualModule.particlesEnabled(module)) {
            return;
        }

        int interval = RealmVisionVisualModule.particleInterval(module);
        // The interval applies to world time, so each player sees the pulses on the same ticks.
        if (mc.f_91073_.m_46467_() % interval != 0L) {
            return;
        }

        float intensity = computeIntensity(realm);
        if (intensity <= 0.01F) {
            return;
        }

        intensity *= RealmVisionVisualModule.strength01(module);
        if (intensity <= 0.01F) {
            return;
        }

        // Mode 1 anchors the particles at the realm centre, raised 1 block plus the configured
        // offset. Any other mode anchors them at the player.
        boolean fieldMode = RealmVisionVisualModule.particleMode(module) == 1;

        BlockPos c = realm.center();
        double baseX;
        double baseY;
        double baseZ;

        if (fieldMode) {
            baseX = c.m_123341_() + 0.5D;
            baseY = c.m_123342_() + 1.0D + RealmVisionVisualModule.particleYOffsetBlocks(module);
            baseZ = c.m_123343_() + 0.5D;
        } else {
            baseX = mc.f_91074_.m_20185_();
            baseY = mc.f_91074_.m_20186_() + 1.0D + RealmVisionVisualModule.particleYOffsetBlocks(module);
            baseZ = mc.f_91074_.m_20189_();
        }

        // PLAYER mode: bias points toward the realm center so particles drift inward.
        // This keeps the "center gravity" feel even when spawning around the player.
        double centerNx = 0.0D;
        double centerNz = 0.0D;
        // In player mode the inward direction is worked out once per pulse. If the player is on
        // the centre, it stays zero and no bias is applied.
        if (!fieldMode) {
            double toCx = (c.m_123341_() + 0.5D) - baseX;
            double toCz = (c.m_123343_() + 0.5D) - baseZ;
            double toCLen = Math.sqrt(toCx * toCx + toCz * toCz);
            if (toCLen > 1.0E-6D) {
                centerNx = toCx / toCLen;
                centerNz = toCz / toCLen;
            }
        }

        ResourceLocation particleId = RealmVisionVisualModule.particleId(module);

        // For the speed-as-colour particles, the three velocity slots carry RGB values of 0..1
        // instead of motion, so the configured colour is unpacked below and the computed velocity
        // is not used.
        var particle = resolveParticle(module, realm);
        boolean useSpeedAsColor = isSpeedAsColorParticle(particleId);
        boolean isRisingCustom = ModParticles.isRisingParticle(particleId);



        double colorR01 = 0.0D;
        double colorG01 = 0.0D;
        double colorB01 = 0.0D;
        if (useSpeedAsColor) {
            int rgb24 = RealmVisionVisualModule.particleColorRgb24(module);
            colorR01 = ((rgb24 >> 16) & 0xFF) / 255.0D;
            colorG01 = ((rgb24 >> 8) & 0xFF) / 255.0D;
            colorB01 = (rgb24 & 0xFF) / 255.0D;
        }

        // The count is base count times intensity times field scale, held to 0..1000. For example,
        // base 50 at intensity 0.5 with field scale 2 gives 50.
        int maxCount = 1000;
        int baseCount = RealmVisionVisualModule.particleCount(module);

        // In FIELD mode, larger realms should feel more "dense" overall (still capped by maxCount).
        // Scale saturates gradually as radius increases.
        double fieldScale = 1.0D;
        if (fieldMode) {
            double r = Math.max(0.0D, realm.maxHorizontalRadius());
            // 1x at r<=32, 2x at r~96, 3x at r~160, ... softly capped later.
            fieldScale = 1.0D + Math.max(0.0D, (r - 32.0D) / 64.0D);
            // Cap scaling so VFX doesn't explode visually on huge realms.
            if (fieldScale > 8.0D) fieldScale = 8.0D;
        }

        // Field scale is 1 up to radius 32 and then rises by 1 for each 64 blocks: radius 96 gives
        // 2 and radius 160 gives 3. From radius 480 upward it stays at 8.
        int count = Mth.m_14045_((int) Math.round((double) baseCount * intensity * fieldScale), 0, maxCount);
        if (count <= 0) {
            return;
        }

        double spreadBase = RealmVisionVisualModule.particleSpreadBlocks(module);
        double spreadJitter = RealmVisionVisualModule.particleSpreadJitterBlocks(module);
        double vSpreadBase = RealmVisionVisualModule.particleVerticalSpreadBlocks(module);
        double vSpreadJitter = RealmVisionVisualModule.particleVerticalSpreadJitterBlocks(module);
        double speedBase = RealmVisionVisualModule.particleSpeedBlocks(module);
        double speedJitter = RealmVisionVisualModule.particleSpeedJitterBlocks(module);
        double biasBase = RealmVisionVisualModule.particleCenterBiasBlocks(module) * intensity;
        double biasJitter = RealmVisionVisualModule.particleCenterBiasJitterBlocks(module) * intensity;

        // FIELD mode spreads particles across the *realm area*.
        // Avoid vanilla "square rectangle" feeling by using circle sampling + small jitter.
        double realmRadiusCircle = Math.max(0.0D, realm.radius());
        double realmRadiusX = Math.max(0.0D, realm.radiusX());
        double realmRadiusZ = Math.max(0.0D, realm.radiusZ());

        for (int i = 0; i < count; i++) {
            // Each spread and speed gets its own jitter for every particle, and negative results
            // are raised to 0.
            double spreadNow = spreadBase + (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * spreadJitter;
            if (spreadNow < 0.0D) spreadNow = 0.0D;
            double vSpreadNow = vSpreadBase + (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * vSpreadJitter;
            if (vSpreadNow < 0.0D) vSpreadNow = 0.0D;
            double speedNow = speedBase + (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * speedJitter;
            if (speedNow < 0.0D) speedNow = 0.0D;

            // Skip center bias work entirely when it would have no effect (bias==0).
            double biasNow = 0.0D;
            // The bias values were already scaled by intensity, so the pull toward the centre
            // grows with the ramp.
            if (biasBase > 0.0D || biasJitter > 0.0D) {
                biasNow = biasBase + (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * biasJitter;
                if (biasNow < 0.0D) biasNow = 0.0D;
            }

            // Volume-ish distribution:
            // - FIELD: sample inside realm footprint (circle/box)
            // - PLAYER: keep a narrower local cloud
            double fx = 0.0D;
            double fz = 0.0D;
            if (fieldMode) {
                if (realm.shape() == RealmDefinition.Shape.BOX && (realmRadiusX > 0.0D || realmRadiusZ > 0.0D)) {
                    fx = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * realmRadiusX;
                    fz = (mc.f_91073_.f_46441_.m_188500_() * 2.0D - 1.0D) * realmRadiusZ;
                } else if (realmRadiusCircle > 0.0D) {
                    // As in precipitation, the square root makes the field points uniform across
                    // the disc. fx and fz are offsets from the centre, and they stay 0 in player
                    // mode.
                    double u = mc.f_91073_.f_46441_.m_188500_();
                    double ang = mc.f_91073_.f_46441_.m_188500_() * Math.PI * 2.0D;
                    double rad = Math.sqrt(u) * realmRadiusCircle;
                    fx = Math.cos(ang) * rad;
                    fz = Math.sin(ang) * rad;
                }
            }

            // Keep a little jitter so the field feels organic.
            double ox = fx + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * spreadNow;
            // The jitter is centred on zero, from minus half to plus half the spread. Vertical
            // velocity is always upward: 0.25 to 0.75 of the speed.
            double oy = (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * vSpreadNow;
            double oz = fz + (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * spreadNow;

            double vx = (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * speedNow;
            double vy = speedNow * 0.25D + mc.f_91073_.f_46441_.m_188500_() * speedNow * 0.5D;
            double vz = (mc.f_91073_.f_46441_.m_188500_() - 0.5D) * speedNow;

            // Center bias direction:
            // - PLAYER: stable direction (player -> realm center)
            // - FIELD: per-particle direction toward the realm center
            double biasNx = centerNx;
            double biasNz = centerNz;
            // In field mode the inward direction is the unit vector from the sampled point back to
            // the centre. A point sampled on the centre gets no bias.
            if (fieldMode) {
                double len = Math.sqrt(fx * fx + fz * fz);
                if (len > 1.0E-6D) {
                    biasNx = -fx / len;
                    biasNz = -fz / len;
                } else {
                    biasNx = 0.0D;
                    biasNz = 0.0D;
                }
            }

            // Keep the center bias subtle so the effect still looks like a natural "cloud".
            if (biasNow > 0.0D && (biasNx != 0.0D || biasNz != 0.0D)) {
                // The velocity pull is 15% of the bias and never exceeds this particle's speed.
                // For example, bias 2 gives 0.3, which is cut to 0.1 when the speed is 0.1. The
                // spawn point also moves the full bias distance inward.
                double pull = biasNow * 0.15D;
                if (pull > speedNow) {
                    pull = speedNow;
                }
                vx += biasNx * pull;
                vz += biasNz * pull;

                // Shift spawn points toward the center as well.
                ox += biasNx * biasNow;
                oz += biasNz * biasNow;
            }

            if (useSpeedAsColor) {
                if (isRisingCustom) {
                    // The rising particle gets its size, rise speed, drift and lifetime through
                    // the spawn context. Size is given 0.1..4, rise speed 0..0.8 and drift 0..0.4
                    // as bounds, and the context is set right before each of these spawns.
                    float sizeScale = Mth.m_14036_(RealmVisionVisualModule.particleDustScale(module), 0.1F, 4.0F);
                    float upSpeed = (float) Mth.m_14008_(RealmVisionVisualModule.riseUpSpeedBlocks(module), 0.0D, 0.80D);
                    float drift = (float) Mth.m_14008_(RealmVisionVisualModule.riseDriftBlocks(module), 0.0D, 0.40D);
                    int lifeMin = RealmVisionVisualModule.riseLifetimeMinTicks(module);
                    int lifeMax = RealmVisionVisualModule.riseLifetimeMaxTicks(module);
                    RiseParticleSpawnContext.setNext(
                            new RiseParticleSpawnContext.Params(upSpeed, drift, sizeScale, lifeMin, lifeMax)
                    );
                }
                // Related particles: velocity is used as RGB (0..1).
                // Our custom rising particle uses a different spawn call than the vanilla ones.
                if (isRisingCustom) {
                    // The rising particle and the two vanilla effect particles use different spawn
                    // calls, but both pass the colour in the velocity slots.
                    mc.f_91073_.m_7107_(particle, baseX + ox, baseY + oy, baseZ + oz, colorR01, colorG01, colorB01);
                } else {
                    mc.f_91073_.m_7106_(particle, baseX + ox, baseY + oy, baseZ + oz, colorR01, colorG01, colorB01);
                }
            } else {
                mc.f_91073_.m_7106_(particle, baseX + ox, baseY + oy, baseZ + oz, vx, vy, vz);
            }
        }
    }

    /**
     * Turns the configured particle id into options that can be spawned. The two dust ids get
     * options built from the configured colour and a scale given 0.1..4 as bounds. Any other id is
     * looked up in the particle registry.
     */
    private static ParticleOptions resolveParticle(CompoundTag module, RealmDefinition realm) {
        ResourceLocation id = RealmVisionVisualModule.particleId(module);
        if (id == null) {
            return ParticleTypes.f_123810_;
        }

        // Special-case: dust colors based on config if particle is "minecraft:dust".
        if (DUST_ID != null && DUST_ID.equals(id)) {
            int rgb24 = RealmVisionVisualModule.particleColorRgb24(module);
            float rr = ((rgb24 >> 16) & 0xFF) / 255.0F;
            float gg = ((rgb24 >> 8) & 0xFF) / 255.0F;
            float bb = (rgb24 & 0xFF) / 255.0F;
            float scale = Mth.m_14036_(RealmVisionVisualModule.particleDustScale(module), 0.1F, 4.0F);
            return new DustParticleOptions(new Vector3f(rr, gg, bb), scale);
        }

        // Special-case: dust_color_transition uses the same color for from/to.
        if (DUST_COLOR_TRANSITION_ID != null && DUST_COLOR_TRANSITION_ID.equals(id)) {
            int rgb24 = RealmVisionVisualModule.particleColorRgb24(module);
            float rr = ((rgb24 >> 16) & 0xFF) / 255.0F;
            float gg = ((rgb24 >> 8) & 0xFF) / 255.0F;
            float bb = (rgb24 & 0xFF) / 255.0F;
            float scale = Mth.m_14036_(RealmVisionVisualModule.particleDustScale(module), 0.1F, 4.0F);
            Vector3f c = new Vector3f(rr, gg, bb);
            return new DustColorTransitionOptions(c, new Vector3f(c), scale);
        }

        // Only option-less particle types can be returned as they are. An unknown id, or a type
        // that needs options, gets the same fallback as a null id.
        ParticleType<?> type = ForgeRegistries.PARTICLE_TYPES.getValue(id);
        if (type instanceof SimpleParticleType simple) {
            return simple;
        }

        // Fallback: if the particle requires options, we can't safely construct it generically.
        return ParticleTypes.f_123810_;
    }

    /**
     * Returns true for the two entity-effect ids and for any id ModParticles reports as rising.
     * For all of these, the spawn call's velocity arguments are used as colour.
     */
    private static boolean isSpeedAsColorParticle(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return (ENTITY_EFFECT_ID != null && ENTITY_EFFECT_ID.equals(id))
                || (AMBIENT_ENTITY_EFFECT_ID != null && AMBIENT_ENTITY_EFFECT_ID.equals(id))
                || ModParticles.isRisingParticle(id);
    }

    private static RealmDefinition getActiveRealm() {
        return activeRealm;
    }

    /**
     * Leaves colours whose brightest channel is 160 or more unchanged. Darker colours are scaled
     * so that channel reaches 160: for example, 80,40,0 becomes 160,80,0. A colour whose brightest
     * channel is 8 or less becomes white. The result always has no alpha byte.
     */
    private static int boostRgb24ForVisibility(int rgb24) {
        int rgb = rgb24 & 0x00FFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        int max = Math.max(r, Math.max(g, b));
        if (max <= 0) {
            // Avoid pure black: fall back to white.
            return 0x00FFFFFF;
        }

        // If the color is dark, brighten it so it stays visible.
        // This is a client-side safety net only; it does not affect stored realm colors.
        final int targetMax = 160; // 0..255, conservative brightness boost
        if (max >= targetMax) {
            return rgb;
        }

        // If it's nearly black on all channels, treat it as effectively invisible and fall back.
        if (max <= 8) {
            return 0x00FFFFFF;
        }

        // The scale is taken from the brightest channel, so the other channels keep their ratio to
        // it and the hue does not change.
        float scale = targetMax / (float) max;
        int rr = Math.min(255, Math.round(r * scale));
        int gg = Math.min(255, Math.round(g * scale));
        int bb = Math.min(255, Math.round(b * scale));
        return (rr << 16) | (gg << 8) | bb;
    }

    /**
     * t is held to 0..1 first. Each 8-bit channel of the two colours is then mixed by t on its
     * own, truncated to an int, and packed back into 24 bits with no alpha byte.
     */
    private static int lerpRgb24(int fromRgb24, int toRgb24, float t) {
        t = Mth.m_14036_(t, 0.0F, 1.0F);
        int fr = (fromRgb24 >> 16) & 0xFF;
        int fg = (fromRgb24 >> 8) & 0xFF;
        int fb = fromRgb24 & 0xFF;

        int tr = (toRgb24 >> 16) & 0xFF;
        int tg = (toRgb24 >> 8) & 0xFF;
        int tb = toRgb24 & 0xFF;

        int rr = Mth.m_14045_((int) Mth.m_14179_(t, fr, tr), 0, 255);
        int gg = Mth.m_14045_((int) Mth.m_14179_(t, fg, tg), 0, 255);
        int bb = Mth.m_14045_((int) Mth.m_14179_(t, fb, tb), 0, 255);

        return (rr << 16) | (gg << 8) | bb;
    }

    /**
     * Returns the current time intensity only for the active realm in the current dimension, and 0
     * in every other case. This keeps render callbacks from applying the ramp of one realm to
     * another.
     */
    private static float computeIntensity(RealmDefinition realm) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            return 0.0F;
        }

        if (activeRealmId == null || activeDimension == null) {
            return 0.0F;
        }

        // The comparison is by id, not by object, so a fresh RealmDefinition with the same id
        // still counts as the active realm.
        if (!activeRealmId.equals(realm.id())) {
            return 0.0F;
        }

        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        if (!activeDimension.equals(dim)) {
            return 0.0F;
        }

        return timeIntensity01;
    }
}
