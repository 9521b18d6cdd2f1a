// Stand-in for the game's textured particle (Minecraft 1.20.1).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Particle size is always 0.1 here, where the game picks it at random.
 */
public abstract class TextureSheetParticle extends Particle {
    protected float f_107663_ = 0.1F * (0.5F + 0.5F);
    protected TextureAtlasSprite f_108321_;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    public void m_108335_(SpriteSet sprites) {
        this.f_108321_ = sprites.m_213979_(f_107208_.f_46441_);
    }

    public TextureAtlasSprite sprite() {
        return f_108321_;
    }
}
