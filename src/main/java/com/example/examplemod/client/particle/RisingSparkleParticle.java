/*
 * Creates small full-bright sparkles that drift upward, tinted by the three numbers passed as the
 * particle's speed. Rise speed, sideways drift, size and lifetime range come from the one-shot
 * rise spawn context, with defaults when it is absent. Each tick, the size pulses around the base
 * size and alpha falls linearly to zero over the lifetime. The provider takes the context for each
 * new particle and gives it a random sprite.
 */
package com.example.examplemod.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

/**
 * Rising sparkle particle.
 *
 * <p>The color comes from the addParticle speed arguments (r, g, b in 0..1);
 * motion, size and lifetime come from {@link RiseParticleSpawnContext}.</p>
 */
public class RisingSparkleParticle extends TextureSheetParticle {

    /**
     * Size fixed at spawn, which the per-tick pulse multiplies.
     */
    private final float baseSize;

    /**
     * The r, g and b values arrive in the speed slots, so the particle's actual motion is built
     * here from the context, not from those values.
     */
    protected RisingSparkleParticle(ClientLevel level,
            double x,
            double y,
            double z,
            double r,
            double g,
            double b,
            RiseParticleSpawnContext.Params params) {
        super(level, x, y, z);

        // addParticle's speed arguments carry the color as 0..1.
        float rr = (float) Mth.m_14008_(r, 0.0, 1.0);
        float gg = (float) Mth.m_14008_(g, 0.0, 1.0);
        float bb = (float) Mth.m_14008_(b, 0.0, 1.0);
        // Each channel was clamped to 0..1 first, so values outside that range become 0 or 1.
        this.m_107253_(rr, gg, bb);

        // parameters from RiseParticleSpawnContext, defaults otherwise.
        float up = params != null ? params.upSpeedBlocksPerTick() : 0.04f;
        float drift = params != null ? params.driftBlocksPerTick() : 0.015f;
        float size = params != null ? params.sizeScale() : 1.0f;
        int lifeMin = params != null ? params.lifetimeMin() : 18;
        int lifeMax = params != null ? params.lifetimeMax() : 36;
        // Swaps the bounds if they are reversed, so a minimum of 40 and maximum of 20 is treated
        // as 20..40.
        if (lifeMax < lifeMin) {
            int tmp = lifeMax;
            lifeMax = lifeMin;
            lifeMin = tmp;
        }

        // Mostly upward, with a small random sideways drift.
        this.f_107215_ = (level.f_46441_.m_188500_() * 2.0 - 1.0) * drift;
        // Sideways speed on each axis is random within plus or minus the drift. Upward speed is
        // 0.7 to 1.4 times the rise setting, so the default 0.04 gives 0.028..0.056.
        this.f_107216_ = up * (0.7 + (float) level.f_46441_.m_188500_() * 0.7);
        this.f_107217_ = (level.f_46441_.m_188500_() * 2.0 - 1.0) * drift;

        this.f_107226_ = 0.0f;
        this.f_107219_ = false;
        this.f_172258_ = 0.90f;
        // The scale is clamped to 0.1..4, so the base size lies in 0.011..0.44.
        this.baseSize = 0.11f * Mth.m_14036_(size, 0.10f, 4.00f);
        this.f_107663_ = this.baseSize;
        // Picks a lifetime from min to max inclusive (18..36 by default), then clamps it to 5..200
        // ticks.
        this.f_107225_ = Mth.m_14045_(lifeMin + level.f_46441_.m_188503_(Math.max(1, lifeMax - lifeMin + 1)), 5, 200);
        this.f_107230_ = 1.0f;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        // As in the other particles, the base tick may remove the particle, so size and alpha are
        // changed only while it is alive.
        super.m_5989_();
        if (this.f_107220_)
            return;
        // progress: 0 → 1 over the lifetime.
        float t = (float) this.f_107224_ / this.f_107225_;
        float pulse = 0.85f + 0.25f * Mth.m_14031_(this.f_107224_ * 0.35f);
        // The pulse factor runs from 0.6 to 1.1. Alpha then falls as 1 - t, so at age 9 of 36 it
        // is 0.75.
        this.f_107663_ = this.baseSize * pulse;

        // Fade out linearly.
        this.f_107230_ = 1.0f - t;
    }

    @Override
    public int m_6355_(float partialTick) {
        // Full brightness regardless of surrounding light.
        return 0x00F000F0;
    }

    /**
     * The three speed arguments go to the particle as the color, and the rise context supplies the
     * motion.
     */
    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type,
                ClientLevel level,
                double x,
                double y,
                double z,
                double xSpeed,
                double ySpeed,
                double zSpeed) {
            // Each sparkle takes and clears the pending parameters, so only the first sparkle
            // after a setNext call gets them.
            RiseParticleSpawnContext.Params params = RiseParticleSpawnContext.consumeNextOrNull();
            RisingSparkleParticle p = new RisingSparkleParticle(level, x, y, z, xSpeed, ySpeed, zSpeed, params);
            p.m_108335_(this.sprites);
            return p;
        }
    }
}
