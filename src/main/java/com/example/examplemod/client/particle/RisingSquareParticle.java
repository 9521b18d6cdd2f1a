/*
 * Builds a short-lived textured square particle whose three spawn arguments become its RGB colour.
 * Speed, drift, size and lifetime come from an optional params object that the Provider takes from
 * RiseParticleSpawnContext, with defaults when none is pending. The constructor draws its random
 * values once, and each tick then lowers alpha linearly from 0.95 toward 0 over the lifetime.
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

public class RisingSquareParticle extends TextureSheetParticle {

    protected RisingSquareParticle(ClientLevel level, double x, double y, double z, double r, double g, double b, RiseParticleSpawnContext.Params params) {
        super(level, x, y, z);

        // 속도 인자(r/g/b)를 색으로 사용한다 (0~1 범위 고정)
        float rr = (float) Mth.m_14008_(r, 0.0D, 1.0D);
        float gg = (float) Mth.m_14008_(g, 0.0D, 1.0D);
        float bb = (float) Mth.m_14008_(b, 0.0D, 1.0D);
        this.m_107253_(rr, gg, bb);

        // 나머지 속성(sizeScale/up/drift/lifetime)은 params 로 받는다 (없으면 기본값)
        float up = (params != null) ? params.upSpeedBlocksPerTick() : 0.05F;
        float drift = (params != null) ? params.driftBlocksPerTick() : 0.01F;
        float sizeScale = (params != null) ? params.sizeScale() : 1.0F;
        int lifeMin = (params != null) ? params.lifetimeMin() : 20;
        int lifeMax = (params != null) ? params.lifetimeMax() : 40;
        // A reversed range is swapped so the random bound below stays positive; for example min 40
        // and max 20 become 20..40.
        if (lifeMax < lifeMin) {
            int t = lifeMax;
            lifeMax = lifeMin;
            lifeMin = t;
        }

        // Each of the three fields gets its own random draw: the first and third scale a value
        // centred on zero by drift, so particles spread to either side, and the second scales up
        // by 0.6 plus 0.6 times a draw.
        this.f_107215_ = (level.f_46441_.m_188500_() * 2.0D - 1.0D) * drift;
        this.f_107216_ = up * (0.6D + (float) level.f_46441_.m_188500_() * 0.6D);
        this.f_107217_ = (level.f_46441_.m_188500_() * 2.0D - 1.0D) * drift;

        this.f_107663_ = 0.12F * Mth.m_14036_(sizeScale, 0.1F, 4.0F);
        // A random offset below the range width is added to lifeMin, then clamped to 5..200 ticks:
        // the defaults give 20..40, and a params range of 300..400 always ends at 200. Math.max
        // keeps the bound at 1 when min equals max.
        this.f_107225_ = Mth.m_14045_(lifeMin + level.f_46441_.m_188503_(Math.max(1, (lifeMax - lifeMin + 1))), 5, 200);

        this.f_107226_ = 0.0F;
        this.f_107219_ = false;

        // 살짝 감속 (너무 멀리 가지 않도록)
        this.f_172258_ = 0.92F;

        this.f_107230_ = 0.95F;
    }

    @Override
    public ParticleRenderType m_7556_() {
        return ParticleRenderType.f_107431_;
    }

    @Override
    public void m_5989_() {
        super.m_5989_();

        // 부드러운 페이드아웃 (수동으로)
        if (!this.f_107220_) {
            // Fraction of the lifetime used so far; at age 10 of 40 ticks alpha becomes 0.95 *
            // 0.75 = 0.7125.
            float t = (float) this.f_107224_ / this.f_107225_;
            this.f_107230_ = 0.95F * (1.0F - t);
        }
    }

    @Override
    public int m_6355_(float partialTicks) {
        return 0xF000F0;
    }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle m_6966_(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xAux, double yAux, double zAux) {
            // A null result here makes the constructor fall back to its defaults, and the three
            // aux values are passed on as colour, not as velocity.
            RiseParticleSpawnContext.Params params = RiseParticleSpawnContext.consumeNextOrNull();
            RisingSquareParticle p = new RisingSquareParticle(level, x, y, z, xAux, yAux, zAux, params);
            p.m_108335_(sprites);
            return p;
        }
    }
}
