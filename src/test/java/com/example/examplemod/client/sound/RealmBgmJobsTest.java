/*
 * Tests the client's realm music against real sound files. Setup writes three ogg files into the
 * user BGM pack before the game starts, and they become bgm.alpha, bgm.beta and bgm.once. Each
 * test upserts realms in the server's saved data, sends them to nearby clients and reads the sound
 * manager's active sounds by source, with realm music on RECORDS and vanilla music on MUSIC. The
 * last test drives RealmBgmSoundInstance directly, tick by tick.
 */
package com.example.examplemod.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.TestFiles;
import com.example.examplemod.TestGame;
import com.example.examplemod.TestRealms;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmBgmJobsTest {
    @TempDir
    Path dir;
    TestGame game;
    SoundManager sounds;

    @BeforeEach
    void start() throws Exception {
        // Written before TestGame.start so they are part of the user pack when the client starts;
        // once.ogg is far shorter than the other two and ends within a few ticks.
        Path bgm = dir.resolve("resourcepacks/BGMFields_UserBGM/assets/bgmfieldmod/sounds/bgm");
        TestFiles.ogg(bgm.resolve("alpha.ogg"), 600);
        TestFiles.ogg(bgm.resolve("beta.ogg"), 600);
        TestFiles.ogg(bgm.resolve("once.ogg"), 0.5);
        game = TestGame.start(dir);
        sounds = game.mc.m_91106_();
    }

    /**
     * A circle realm at (x, 0) with one track, stored and sent.
     */
    private RealmDefinition realm(int x, int radius, String track) {
        RealmDefinition r = TestRealms.circle(x, 0, radius);
        r.setBgmTrack(new ResourceLocation(track));
        return push(r);
    }

    /**
     * Stores the realm on the server, sends it to nearby clients and ticks once so the client has
     * it; also re-sends a realm changed after an earlier push.
     */
    private RealmDefinition push(RealmDefinition r) {
        RealmSavedData.get(game.server).upsert(r);
        RealmNetwork.sendUpsertNear(game.server, r);
        game.tick(1);
        return r;
    }

    private List<SoundInstance> playing(SoundSource source) {
        return sounds.getActiveSounds().stream().filter(s -> s.m_8070_() == source).toList();
    }

    /**
     * The last active RECORDS sound; during a crossfade that is the newly started track. With none
     * playing, get(-1) throws.
     */
    private String track() {
        List<SoundInstance> records = playing(SoundSource.RECORDS);
        return records.get(records.size() - 1).m_7904_().toString();
    }

    @Test
    void realmMusicFadesInCrossfadesStopsOnLeavingAndHoldsVanillaMusicBack() {
        game.tick(MusicManager.DELAY_TICKS);
        assertEquals("minecraft:music.game", playing(SoundSource.MUSIC).get(0).m_7904_().toString());

        RealmDefinition wide = realm(0, 40, "bgmfieldmod:bgm.alpha");
        wide.setBgmVolume0to100(50);
        push(wide);
        assertEquals(List.of(), playing(SoundSource.MUSIC));
        SoundInstance alpha = playing(SoundSource.RECORDS).get(0);
        assertEquals("bgmfieldmod:bgm.alpha", alpha.m_7904_().toString());
        assertTrue(alpha.m_7775_());
        game.tick(20);
        // Volume 50 gives a target of 0.5; halfway through the 40-tick fade-in, 0.5 × 20 / 40 =
        // 0.25.
        assertEquals(0.25F, alpha.m_7769_(), 0.02F);
        game.tick(20);
        assertEquals(0.5F, alpha.m_7769_(), 0.001F);

        // An inner realm at the same centre takes over: during the crossfade alpha and beta both
        // play, then after 41 ticks only beta remains, at 0.8 because its realm's volume was never
        // changed.
        realm(0, 10, "bgmfieldmod:bgm.beta");
        assertEquals(2, playing(SoundSource.RECORDS).size());
        assertEquals("bgmfieldmod:bgm.beta", track());
        game.tick(41);
        assertEquals(1, playing(SoundSource.RECORDS).size());
        assertEquals(0.8F, playing(SoundSource.RECORDS).get(0).m_7769_(), 0.001F);

        // Vanilla music stays held back while the owner is in a realm, even after twice its delay.
        game.tick(MusicManager.DELAY_TICKS * 2);
        assertEquals(List.of(), playing(SoundSource.MUSIC));

        // Leaving both realms stops realm music on the next tick; vanilla music returns after its
        // usual delay.
        game.owner.m_6021_(1000, 64, 0);
        game.tick(1);
        assertEquals(List.of(), playing(SoundSource.RECORDS));
        game.tick(MusicManager.DELAY_TICKS);
        assertEquals(1, playing(SoundSource.MUSIC).size());
    }

    @Test
    void playlistMovesOnAfterOnceEntriesStaysOnLoopsAndRestartsWhenChanged() {
        RealmDefinition r = TestRealms.circle(0, 0, 20);
        r.setBgmMode(RealmDefinition.BgmMode.PLAYLIST);
        r.setBgmPlaylist(List.of(new RealmDefinition.BgmPlaylistEntry(new ResourceLocation("bgmfieldmod:bgm.once"), false),
                new RealmDefinition.BgmPlaylistEntry(new ResourceLocation("bgmfieldmod:bgm.beta"), true)));
        push(r);
        assertEquals("bgmfieldmod:bgm.once", track());
        // The short non-looping first entry ends, and the playlist moves on to the looping beta.
        game.tick(15);
        assertEquals("bgmfieldmod:bgm.beta", track());
        SoundInstance beta = playing(SoundSource.RECORDS).get(playing(SoundSource.RECORDS).size() - 1);
        game.tick(200);
        // The looping entry is the same instance 200 ticks later, not a restarted one.
        assertEquals(List.of(beta), playing(SoundSource.RECORDS));

        List<RealmDefinition.BgmPlaylistEntry> longer = new java.util.ArrayList<>(r.bgmPlaylist());
        longer.add(new RealmDefinition.BgmPlaylistEntry(new ResourceLocation("bgmfieldmod:bgm.alpha"), true));
        r.setBgmPlaylist(longer);
        push(r);
        // A changed playlist restarts from its first entry.
        assertEquals("bgmfieldmod:bgm.once", track());
    }

    @Test
    void unknownTracksFallBackOrLeaveVanillaMusicAndEachWarningShowsOnce() throws Exception {
        // With the records volume at 0 the client warns in chat; the check below counts that
        // warning once over two track changes.
        game.mc.f_91066_.setSoundSourceVolume(SoundSource.RECORDS, 0);
        RealmDefinition r = realm(0, 20, "bgmfieldmod:bgm.nowhere");
        assertEquals("bgmfieldmod:bgm.alpha", track());
        assertTrue(playing(SoundSource.RECORDS).get(0).m_7775_());
        r.setBgmTrack(new ResourceLocation("bgmfieldmod:bgm.beta"));
        push(r);
        game.tick(10);
        assertEquals(1, game.mc.f_91074_.chat.stream().filter(c -> c.getString().contains("volume is 0")).count());
        // The unknown track falls back to alpha, and the fallback warning appears once on the
        // action bar.
        assertEquals(List.of("BGM bgmfieldmod:bgm.nowhere is not available on this client; playing bgmfieldmod:bgm.alpha instead"),
                game.mc.f_91074_.actionBar.stream().map(c -> c.getString()).toList());

        // Every ogg is deleted and the pack regenerated before m_91391_, so no track is left to
        // fall back to.
        java.nio.file.Files.walk(UserBgmPack.getBgmSoundsDir(UserBgmPack.getPackDir())).filter(p -> p.toString().endsWith(".ogg"))
                .toList().forEach(p -> p.toFile().delete());
        UserBgmPack.ensureAndGenerate();
        game.mc.m_91391_();
        r.setBgmTrack(new ResourceLocation("bgmfieldmod:bgm.gone"));
        push(r);
        game.tick(MusicManager.DELAY_TICKS);
        assertEquals(List.of(), playing(SoundSource.RECORDS));
        assertEquals(1, playing(SoundSource.MUSIC).size());
        // The unknown track without a fallback adds a second action bar message; vanilla music
        // plays and is not held back.
        assertEquals(2, game.mc.f_91074_.actionBar.size());
        assertFalse(RealmBgmController.isSuppressingVanillaMusic());
    }

    @Test
    void aTrackOrFallbackThatNeverStartsIsNotStartedAgainEveryTick() {
        List<SoundInstance> dropped = new java.util.ArrayList<>();
        boolean[] muting = {true};
        // As a mod that mutes the records channel does: the sound is dropped and never becomes active.
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, false,
                net.minecraftforge.client.event.sound.PlaySoundEvent.class, e -> {
                    // The listener stays on the global event bus after the test, so the flag in
                    // the finally block is what switches it off for later tests.
                    if (muting[0] && e.getSound() != null && e.getSound().m_8070_() == SoundSource.RECORDS) {
                        dropped.add(e.getSound());
                        e.setSound(null);
                    }
                });
        try {
            RealmDefinition r = realm(0, 20, "bgmfieldmod:bgm.nowhere");
            game.tick(5);
            // Within five ticks the fallback is tried once and dropped, not retried each tick.
            assertEquals(List.of("bgmfieldmod:bgm.alpha"), dropped.stream().map(s -> s.m_7904_().toString()).toList());
            r.setBgmTrack(new ResourceLocation("bgmfieldmod:bgm.beta"));
            push(r);
            game.tick(5);
            // A new track gets exactly one more attempt.
            assertEquals(2, dropped.size());
        } finally {
            muting[0] = false;
        }
    }

    @Test
    void soundInstanceFadesInStepsAndOutToStopped() {
        // Fades in over 4 ticks to a base volume of 0.5, so each tick adds 0.125; once the target
        // is reached the volume holds.
        RealmBgmSoundInstance s = new RealmBgmSoundInstance(new ResourceLocation("bgmfieldmod:bgm.alpha"), false, 4, 0.5F);
        assertEquals(0.0F, s.m_7769_());
        float[] expected = {0.125F, 0.25F, 0.375F, 0.5F, 0.5F};
        for (float v : expected) {
            s.m_7788_();
            assertEquals(v, s.m_7769_(), 0.0001F);
        }
        s.setBaseVolume01(2.0F);
        // A base volume of 2.0 gives 1.0, the value asserted.
        assertEquals(1.0F, s.m_7769_());
        // A 2-tick fade-out from 1.0 reaches 0.5 after one tick, and m_7801_ is true after the
        // second.
        s.startFadeOut(2);
        s.m_7788_();
        assertEquals(0.5F, s.m_7769_(), 0.0001F);
        s.m_7788_();
        assertTrue(s.m_7801_());
        // Starting another fade-out keeps an already finished instance finished.
        s.startFadeOut(10);
        assertTrue(s.m_7801_());

        // With no fade, this instance plays at 1.0 after its first tick.
        RealmBgmSoundInstance instant = new RealmBgmSoundInstance(new ResourceLocation("bgmfieldmod:bgm.alpha"), true, 0);
        instant.m_7788_();
        assertEquals(1.0F, instant.m_7769_());
    }
}
