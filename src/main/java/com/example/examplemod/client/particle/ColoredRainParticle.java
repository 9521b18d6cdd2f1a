/*
 * Creates translucent, full-bright rain particles whose color and velocity come from the one-shot
 * thread-local spawn context. If no context is set, the particle uses a light blue color and falls
 * straight down. It has no gravity or collision and a short random lifetime, and it fades out over
 * the last 30% of its life. The provider takes the context for each new particle and gives it a
 * random sprite from the registered set.
 */
package com.example.examplemod.client.particle;

import com.mojang.logging.LogUtils;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.Mth;

import org.slf4j.Logger;

/**
 * Rain particle that can be tinted.
 *
 * <p>Texture: uses the registered sprite set via {@link SpriteSet}.</p>
 * <p>Color: uses {@link PrecipParticleSpawnContext} to receive the spawn side color.</p>
 */
public final class ColoredRainParticle extends TextureSheetParticle {

    // one-shot log guards
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Shared by all rain particles, so the info line is logged only for the first particle the
     * provider creates.
     */
    private static boolean loggedOnce = false;

    private ColoredRainParticle(ClientLevel level,
                               double x,
                               double y,
                               double z,
                               PrecipParticleSpawnContext.Params params) {
        super(level, x, y, z);

        // color.
        float rr = params != null ? params.r01() : 0.6f;
        float gg = params != null ? params.g01() : 0.7f;
        float bb = params != null ? params.b01() : 1.0f;
        // Each channel is clamped to 0..1 before it is stored, so out-of-range context values
        // cannot push the tint past full or below zero.
        this.m_107253_(Mth.m_14036_(rr, 0.0f, 1.0f),
                       Mth.m_14036_(gg, 0.0f, 1.0f),
                       Mth.m_14036_(bb, 0.0f, 1.0f));

        // velocity.
        float vx = params != null ? params.vx() : 0.0f;
        float vy = params != null ? params.vy() : -0.60f;
        float vz = params != null ? params.vz() : 0.0f;
        // Velocity is set directly. With no gravity, only friction changes it: each tick
        // multiplies it by 0.92, so -0.60 becomes -0.552 after one tick.
        this.f_107215_ = vx;
        this.f_107216_ = vy;
        this.f_107217_ = vz;

        // No gravity and no collision, so the drop keeps its path and passes through blocks.
        this.f_107226_ = 0.0f;
        this.f_107219_ = false;
        this.f_172258_ = 0.92f;

        // Quad size is random in 0.10..0.16.
        this.f_107663_ = 0.10f + (float) level.f_46441_.m_188500_() * 0.06f;
        // Lifetime is 18 + a random value from 0 to 13, which gives 18..31 ticks.
        this.f_107225_ = Mth.m_14045_(18 + level.f_46441_.m_188503_(14), 10, 60);
        this.f_107230_ = 1.0f;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    /**
     * The base tick runs first, so it ages and moves the particle and may remove it; alpha is
     * updated only if the particle is still alive.
     */
    @Override
    public void m_5989_() {
        super.m_5989_();
        if (this.f_107220_)
            return;

        float t = (float) this.f_107224_ / this.f_107225_;
        // Alpha stays at 1 until 70% of the lifetime, then falls linearly to 0. For a lifetime of
        // 20 at age 17, t = 0.85 and fade = 1 - 0.15/0.3 = 0.5.
        float fade = t < 0.7f ? 1.0f : (1.0f - (t - 0.7f) / 0.3f);
        this.f_107230_ = 1.0f * Mth.m_14036_(fade, 0.0f, 1.0f);
    }

    @Override
    public int m_6355_(float partialTick) {
        // Packed light value for full block and sky light, so the drop is drawn fully bright
        // whatever the surroundings.
        return 0x00F000F0;
    }

    public static final class Provider implements ParticleProvider<SimpleParticleType> {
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
                               double vx,
                               double vy,
                               double vz) {
            // Takes the pending parameters and clears them, so each call to setNext applies to at
            // most one particle. A null result selects the defaults.
            PrecipParticleSpawnContext.Params params = PrecipParticleSpawnContext.consumeNextOrNull();
            if (!loggedOnce) {
                loggedOnce = true;
                LOGGER.info("[BGM Fields] ColoredRainParticle provider active");
            }

            ColoredRainParticle p = new ColoredRainParticle(level, x, y, z, params);
            p.m_108335_(this.sprites);
            return p;
        }
    }
}
