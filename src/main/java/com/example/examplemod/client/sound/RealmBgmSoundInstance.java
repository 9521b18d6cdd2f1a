/*
 * Plays a realm track as a tickable sound on the RECORDS channel with no distance attenuation. Its
 * volume on each tick is fade01 times baseVolume01, both kept within 0..1. A state machine drives
 * the fade: FADING_IN from creation, PLAYING at full level, FADING_OUT after startFadeOut, then
 * STOPPED, which m_7801_ reports so the sound ends.
 */
package com.example.examplemod.client.sound;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public final class RealmBgmSoundInstance extends AbstractSoundInstance implements TickableSoundInstance {

    private enum FadeState {
        FADING_IN,
        PLAYING,
        FADING_OUT,
        STOPPED
    }

    private FadeState state;
    private float fadePerTick;
    private float fade01;
    /**
     * Realm volume, applied on top of the fade level.
     */
    private float baseVolume01;

    public RealmBgmSoundInstance(ResourceLocation soundEventId, boolean looping, int fadeInTicks) {
        this(soundEventId, looping, fadeInTicks, 1.0F);
    }

    public RealmBgmSoundInstance(ResourceLocation soundEventId, boolean looping, int fadeInTicks, float baseVolume01) {
        super(soundEventId, SoundSource.RECORDS, RandomSource.m_216327_());

        this.f_119578_ = looping;
        this.f_119579_ = 0;
        this.f_119582_ = true;
        this.f_119580_ = SoundInstance.Attenuation.NONE;
        this.f_119574_ = 1.0F;

        this.baseVolume01 = clamp01(baseVolume01);
        this.fade01 = 0.0F;
        // Volume starts at 0 and rises only as the fade advances.
        this.f_119573_ = 0.0F;

        this.state = FadeState.FADING_IN;
        this.fadePerTick = ticksToStep(fadeInTicks);
    }

    public void setBaseVolume01(float baseVolume01) {
        this.baseVolume01 = clamp01(baseVolume01);
        // Applies the new volume at once instead of waiting for the next tick.
        this.f_119573_ = clamp01(this.fade01 * this.baseVolume01);
    }

    public void startFadeOut(int fadeOutTicks) {
        if (this.state == FadeState.STOPPED) {
            return;
        }
        this.state = FadeState.FADING_OUT;
        // The fade continues from the current level, so a sound halfway through its fade-in
        // reaches 0 in 20 ticks with a 40-tick fade.
        this.fadePerTick = ticksToStep(fadeOutTicks);
    }

    @Override
    public boolean m_7801_() {
        return this.state == FadeState.STOPPED;
    }

    @Override
    public void m_7788_() {
        switch (this.state) {
            case FADING_IN -> {
                this.fade01 = Math.min(1.0F, this.fade01 + this.fadePerTick);
                // The 0.9999 and 0.0001 thresholds end the fade despite float rounding; with a
                // 40-tick fade and base volume 0.5, the volume is 0.25 after 20 ticks.
                if (this.fade01 >= 0.9999F) {
                    this.fade01 = 1.0F;
                    this.state = FadeState.PLAYING;
                }
            }
            case FADING_OUT -> {
                this.fade01 = Math.max(0.0F, this.fade01 - this.fadePerTick);
                if (this.fade01 <= 0.0001F) {
                    this.fade01 = 0.0F;
                    this.state = FadeState.STOPPED;
                }
            }
            case PLAYING, STOPPED -> {
            }
        }

        this.f_119573_ = clamp01(this.fade01 * this.baseVolume01);
    }

    @Override
    public boolean m_7784_() {
        return true;
    }

    private static float ticksToStep(int ticks) {
        if (ticks <= 0) {
            // A zero or negative length makes the fade finish in a single tick.
            return 1.0F;
        }
        return 1.0F / ticks;
    }

    private static float clamp01(float v) {
        if (v < 0.0F) {
            return 0.0F;
        }
        if (v > 1.0F) {
            return 1.0F;
        }
        return v;
    }
}
