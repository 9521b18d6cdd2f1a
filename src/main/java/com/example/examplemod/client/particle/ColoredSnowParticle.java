/*
 * Creates translucent, full-bright snowflakes whose color and velocity come from the one-shot
 * thread-local spawn context. If no context is set, flakes are white and sink slowly. Flake size
 * pulses around a random base size, and alpha fades over the last quarter of the lifetime. The
 * provider takes the context for each new particle and gives it a random sprite.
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
 * Snow particle that can be tinted.
 * Color and velocity come from {@link PrecipParticleSpawnContext}.
 */
public final class ColoredSnowParticle extends TextureSheetParticle {

  private static final Logger LOGGER = LogUtils.getLogger();
  private static boolean loggedOnce = false;

  /**
   * Size picked at spawn. Each tick multiplies this value, not the current size, so the pulse does
   * not build up over time.
   */
  private final float baseSize;

  private ColoredSnowParticle(ClientLevel level,
      double x,
      double y,
      double z,
      PrecipParticleSpawnContext.Params params) {
    super(level, x, y, z);

    // With no context, the flake is white, and each channel is clamped to 0..1.
    float rr = params != null ? params.r01() : 1.0f;
    float gg = params != null ? params.g01() : 1.0f;
    float bb = params != null ? params.b01() : 1.0f;
    this.m_107253_(Mth.m_14036_(rr, 0.0f, 1.0f),
        Mth.m_14036_(gg, 0.0f, 1.0f),
        Mth.m_14036_(bb, 0.0f, 1.0f));

    float vx = params != null ? params.vx() : 0.0f;
    // The default fall speed is -0.08 per tick, much slower than rain.
    float vy = params != null ? params.vy() : -0.08f;
    float vz = params != null ? params.vz() : 0.0f;
    this.f_107215_ = vx;
    this.f_107216_ = vy;
    this.f_107217_ = vz;

    this.f_107226_ = 0.0f;
    this.f_107219_ = false;
    // Friction 0.96 slows the flake less than rain's 0.92, and there is no gravity or collision.
    this.f_172258_ = 0.96f;

    // The base size is random in 0.12..0.22.
    this.baseSize = 0.12f + (float) level.f_46441_.m_188500_() * 0.10f;
    this.f_107663_ = this.baseSize;
    // Lifetime is 42 + a random value from 0 to 39, which gives 42..81 ticks.
    this.f_107225_ = Mth.m_14045_(42 + level.f_46441_.m_188503_(40), 18, 160);
    this.f_107230_ = 1.0f;
  }

  @Override
  public ParticleRenderType m_7556_() {
    return ParticleRenderType.f_107431_;
  }

  @Override
  public void m_5989_() {
    super.m_5989_();
    if (this.f_107220_)
      return;

    float t = (float) this.f_107224_ / this.f_107225_;
    // The scale factor runs from 0.65 to 1.05 and repeats about every 25 ticks (2π/0.25).
    float wobble = 0.85f + 0.20f * Mth.m_14031_(this.f_107224_ * 0.25f);
    this.f_107663_ = this.baseSize * wobble;

    // Alpha holds at 1 until 75% of the lifetime, then falls to 0. For a lifetime of 60 at age 54,
    // t = 0.9 and fade = 1 - 0.15/0.25 = 0.4.
    float fade = t < 0.75f ? 1.0f : (1.0f - (t - 0.75f) / 0.25f);
    this.f_107230_ = 1.0f * Mth.m_14036_(fade, 0.0f, 1.0f);
  }

  @Override
  public int m_6355_(float partialTick) {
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
      // Clears the pending parameters, so a later flake spawned without setNext falls back to the
      // defaults.
      PrecipParticleSpawnContext.Params params = PrecipParticleSpawnContext.consumeNextOrNull();
      if (!loggedOnce) {
        loggedOnce = true;
        LOGGER.info("[BGM Fields] ColoredSnowParticle provider active");
      }
      ColoredSnowParticle p = new ColoredSnowParticle(level, x, y, z, params);
      p.m_108335_(this.sprites);
      return p;
    }
  }
}
