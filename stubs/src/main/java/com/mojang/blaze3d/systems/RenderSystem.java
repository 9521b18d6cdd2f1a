// Stand-in for Mojang's render system: state calls are accepted and nothing is drawn; the
// projection and model-view matrices are kept so callers can save and restore them.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import org.joml.Matrix4f;

public final class RenderSystem {
    private static Matrix4f projection = new Matrix4f();
    private static final PoseStack MODEL_VIEW = new PoseStack();

    private RenderSystem() {
    }

    public static void enableBlend() {
    }

    public static void disableBlend() {
    }

    public static void defaultBlendFunc() {
    }

    public static void blendFunc(GlStateManager.SourceFactor src, GlStateManager.DestFactor dst) {
    }

    public static void enableCull() {
    }

    public static void disableCull() {
    }

    public static void enableDepthTest() {
    }

    public static void disableDepthTest() {
    }

    public static void depthMask(boolean mask) {
    }

    public static void setShader(Supplier<?> shader) {
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    /**
     * The sorting argument is ignored here, unlike Minecraft's RenderSystem, which also stores it
     * as the current vertex sorting.
     */
    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting sorting) {
        projection = new Matrix4f(matrix);
    }

    public static PoseStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void applyModelViewMatrix() {
    }
}
