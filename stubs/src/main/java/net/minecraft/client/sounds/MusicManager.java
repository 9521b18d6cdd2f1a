// Stand-in for the game's music manager (Minecraft 1.20.1): starts the game's music after a
// pause whenever none plays.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

/**
 * Waits a fixed 100 ticks and always plays music.game, where the game picks the track and a random
 * delay from the player's situation.
 */
public class MusicManager {
    public static final int DELAY_TICKS = 100;
    private final SoundManager soundManager;
    @Nullable
    private SoundInstance current;
    private int nextSongDelay = DELAY_TICKS;

    public MusicManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }

    public void tick() {
        if (current != null && !soundManager.m_120403_(current)) {
            current = null;
            nextSongDelay = DELAY_TICKS;
        }
        if (current == null && --nextSongDelay <= 0) {
            SoundInstance music = new AbstractSoundInstance(new ResourceLocation("music.game"), SoundSource.MUSIC, RandomSource.m_216327_()) { };
            soundManager.m_120367_(music);
            current = soundManager.m_120403_(music) ? music : null;
            nextSongDelay = DELAY_TICKS;
        }
    }

    public void m_120186_() {
        if (current != null) {
            soundManager.m_120399_(current);
            current = null;
        }
        nextSongDelay = DELAY_TICKS;
    }
}
