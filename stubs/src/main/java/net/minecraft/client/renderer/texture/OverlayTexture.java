// Stand-in for the game's overlay texture (Minecraft 1.20.1): the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
