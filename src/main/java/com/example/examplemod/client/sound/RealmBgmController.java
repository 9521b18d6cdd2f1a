/*
 * Drives client-side realm background music. Each clientTick call selects the realm at the
 * player's position from RealmClientCache, works out its track from a single track or a playlist,
 * and keeps one tracked RealmBgmSoundInstance in step with it. All state lives in static fields
 * carried from one tick to the next. A track the sound manager does not know is replaced by the
 * first sorted bgmfieldmod:bgm.* id, or left to vanilla music if there is none. While a realm
 * track plays, suppressVanillaMusic is set, and RealmVanillaMusicSuppressEvents reads it to block
 * MUSIC sounds.
 */
package com.example.examplemod.client.sound;

import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.realm.RealmDefinition;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class RealmBgmController {

    // - BGM Fields 기반(SLF4J) 로깅
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The sound instance turns 40 ticks into a per-tick step of 1/40 = 0.025, and switchTo uses
     * both values so the old track fades out while the new one fades in.
     */
    private static final int FADE_IN_TICKS = 40; // 2.0s
    private static final int FADE_OUT_TICKS = 40; // 2.0s

    /**
     * The only instance this controller keeps; a replaced one keeps fading on its own until it
     * reports itself stopped.
     */
    @Nullable
    private static RealmBgmSoundInstance current;
    @Nullable
    private static UUID currentRealmId;
    @Nullable
    private static ResourceLocation currentTrack;
    private static boolean currentLooping;

    /**
     * Set on the first tick the sound manager reports current as active and reset on every switch,
     * so a sound that has not started yet is told apart from one that has finished.
     */
    private static boolean currentEverActive;

    /**
     * Position in the realm's playlist; playlistSignature records which playlist content it
     * belongs to, so an edited playlist restarts at entry 0.
     */
    private static int playlistIndex;
    @Nullable
    private static String playlistSignature;

    /**
     * While true, the PlaySoundEvent handler blocks MUSIC sounds.
     */
    private static boolean suppressVanillaMusic;

    /**
     * Lets the muted RECORDS notice appear once, until the next stopAll clears it.
     */
    private static boolean warnedRecordsMuted;

    // - 미디어(현재 BGM 트랙) 리소스가 없을 때(누락 등) 동일 트랙에 대한 중복 경고를 방지한다.
    @Nullable
    private static ResourceLocation lastMissingTrack;

    private RealmBgmController() {
    }

    @Nullable
    public static UUID getCurrentRealmId() {
        return currentRealmId;
    }

    @Nullable
    public static ResourceLocation getCurrentTrack() {
        return currentTrack;
    }

    // - 리얼 BGM 사용 중에는 바닐라(MUSIC) 계열을 완전히 무음으로 고정한다.
    public static boolean isSuppressingVanillaMusic() {
        return suppressVanillaMusic;
    }

    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        // With no level or player there is nothing to place, so stopAll fades out the sound and
        // resets all state, including both warning flags.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            stopAll();
            return;
        }

        ResourceLocation dim = mc.f_91073_.m_46472_().m_135782_();
        RealmDefinition selected = RealmClientCache.selectRealmAt(dim, mc.f_91074_.m_20183_(), true);

        // - Realm 밖으로 나가면 BGM 대상이 사라지므로 즉시 정지.
        if (selected == null) {
            // Unlike stopAll, this stops the sound at once instead of fading it, and it keeps
            // lastMissingTrack.
            if (current != null) {
                Minecraft.m_91087_().m_91106_().m_120399_(current);
                current = null;
                currentRealmId = null;
                currentTrack = null;
                currentLooping = false;
                playlistIndex = 0;
                playlistSignature = null;
                LOGGER.info("[BGM Fields] BGM target cleared (outside all realms)");
            }
            if (suppressVanillaMusic) {
                stopAllMusicCategory(mc);
                suppressVanillaMusic = false;
            }
            return;
        }

        // The vanilla music manager is stopped again on every tick while suppression is on, in
        // addition to the PlaySoundEvent filter.
        if (suppressVanillaMusic) {
            mc.m_91397_().m_120186_();
        }

        UUID realmId = selected.id();
        // Entering a different realm restarts its playlist from the first entry.
        if (currentRealmId == null || !realmId.equals(currentRealmId)) {
            playlistIndex = 0;
            playlistSignature = null;
        }

        // resolveDesiredTrack may itself reset playlistIndex when the playlist's signature
        // changed.
        DesiredTrack desired = resolveDesiredTrack(selected);
        ResourceLocation track = desired.track;
        boolean loop = desired.loop;
        float baseVolume01 = selected.bgmVolume01();

        SoundManager sm = mc.m_91106_();
        if (sm == null) {
            stopAll();
            return;
        }

        // - 플레이리스트 모드: index 가 가리키는 트랙이 SoundEvent 로 미등록일 수 있으므로
        //   "등록된 트랙" 만 순서대로 따라간다.
        if (selected.bgmMode() == RealmDefinition.BgmMode.PLAYLIST && !selected.bgmPlaylist().isEmpty()) {
            // The scan starts at playlistIndex, wraps around and moves the index to the first
            // registered entry; for [A, B, C] at index 1 with B unregistered and C registered, C
            // plays and the index becomes 2.
            DesiredTrack firstAvailable = findFirstAvailableInPlaylist(selected, sm, playlistIndex);
            track = firstAvailable.track;
            loop = firstAvailable.loop;
        }

        // - 리소스/사운드 이벤트 누락 시에는 바닐라 BGM이 끊기거나(침묵) 치명적 오류가 되지 않도록
        //   정렬 후 첫 번째로 등록된 BGM Field 트랙으로 자동 fallback 한다.
        boolean available = sm.m_120354_().contains(track);
        // A track counts as available only if its id is in the sound manager's known set; this
        // also covers a playlist result that fell back to bgmTrack.
        if (!available) {
            // The fallback always loops, and is replaced only when the realm, the track or the
            // looping flag changes, or when it stopped after it had started.
            ResourceLocation fallback = findFallbackBgmTrack(sm);
            // With nothing registered under bgmfieldmod:bgm.*, this is null and control goes on to
            // the vanilla path below.
            if (fallback != null) {
                boolean fallbackActive = current != null && sm.m_120403_(current);
                if (fallbackActive) {
                    currentEverActive = true;
                }
                // - fallback 트랙을 계속 재생하므로 바닐라 MUSIC 은 계속 억제한다.
                if (!suppressVanillaMusic) {
                    stopAllMusicCategory(mc);
                    suppressVanillaMusic = true;
                }

                if (current != null
                        && realmId.equals(currentRealmId)
                        && fallback.equals(currentTrack)
                        && currentLooping
                        && (fallbackActive || !currentEverActive)) {
                    current.setBaseVolume01(baseVolume01);
                } else {
                    switchTo(realmId, fallback, true, baseVolume01);
                }

                // The notice and log line appear once per distinct missing id. lastMissingTrack is
                // shared with the no-fallback path and cleared once a desired track is available,
                // so a track that goes missing again warns again.
                if (lastMissingTrack == null || !lastMissingTrack.equals(track)) {
                    lastMissingTrack = track;
                    if (mc.f_91074_ != null) {
                        mc.f_91074_.m_5661_(
                                Component.m_237110_(
                                        "gui.bgmfieldmod.common.msg.missing_track_fallback",
                                        track,
                                        fallback
                                ),
                                true
                        );
                    }
                    LOGGER.info("[BGM Fields] Missing desired track on client; using fallback: desired={} fallback={}", track, fallback);
                }
                return;
            }

            // With no fallback, the tracked sound stops at once and suppression is lifted so
            // vanilla music can play again.
            if (current != null) {
                sm.m_120399_(current);
                current = null;
                currentEverActive = false;
            }
            if (suppressVanillaMusic) {
                stopAllMusicCategory(mc);
                suppressVanillaMusic = false;
            }

            // - 플레이어에게 액션바 메시지 + BGM Fields 로그
            if (lastMissingTrack == null || !lastMissingTrack.equals(track)) {
                lastMissingTrack = track;
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(
                            Component.m_237110_("gui.bgmfieldmod.common.msg.missing_track", track),
                            true
                    );
                }
                LOGGER.info("[BGM Fields] Missing desired track on client; falling back to vanilla: {}", track);
            }

            // - desired는 기록해두되, 실제 재생은 바닐라가 담당
            currentRealmId = realmId;
            // With current left null, the first tick on which this track becomes available fails
            // the same-track check and reaches switchTo.
            currentTrack = track;
            currentLooping = loop;
            return;
        }

        lastMissingTrack = null;

        // - 리소스가 존재하는 경우에는 리얼 BGM 사용 중 바닐라(MUSIC)을 완전히 무음으로 고정.
        if (!suppressVanillaMusic) {
            stopAllMusicCategory(mc);
            suppressVanillaMusic = true;
        }

        // Read once per tick and used by both the playlist advance and the restart check below.
        boolean currentActive = current != null && sm.m_120403_(current);
        if (currentActive) {
            currentEverActive = true;
        }

        // 같은 Realm/같은 트랙이면 음량만 업데이트
        if (current != null
                && realmId.equals(currentRealmId)
                && track.equals(currentTrack)
                && loop == currentLooping) {
            // Only the volume is refreshed, so a changed realm volume takes effect without
            // restarting the track.
            current.setBaseVolume01(baseVolume01);
            // - 플레이리스트의 once 엔트리가 끝났으면 다음 엔트리로 진행한다.
            if (!loop) {
                // A once entry counts as finished only after it has been active and is active no
                // longer. advancePlaylist then moves one step with wrap, so [A once, B loop] at
                // index 0 moves to B. Outside playlist mode loop is always true, so only playlists
                // reach this branch.
                if (selected.bgmMode() == RealmDefinition.BgmMode.PLAYLIST && currentEverActive && !currentActive) {
                    advancePlaylist(selected);
                    DesiredTrack next = resolveDesiredTrack(selected);
                    // The next entry is looked up from the new index and skips unregistered
                    // entries, like the earlier scan.
                    DesiredTrack nextAvail = selected.bgmPlaylist().isEmpty() ? next : findFirstAvailableInPlaylist(selected, sm, playlistIndex);
                    switchTo(realmId, nextAvail.track, nextAvail.loop, baseVolume01);
                    return;
                }
            }

            // - 재생 중이 아니면 같은 트랙을 다시 재생한다.
            if (!currentActive && currentEverActive) {
                // A looping or single track that stopped is started again from the beginning. One
                // that has not started yet, or never starts, is left alone.
                switchTo(realmId, track, loop, baseVolume01);
                return;
            }
            return;
        }

        // - 새 Realm 진입 또는 트랙 변경
        switchTo(realmId, track, loop, baseVolume01);
    }

    /**
     * Replaces the tracked sound with a new instance for the track, fading the old one out while
     * the new one fades in. It records the realm, track and looping flag that the next tick
     * compares against, and warns once in chat when the RECORDS volume is 0.0001 or less.
     */
    private static void switchTo(UUID realmId, ResourceLocation track, boolean looping, float baseVolume01) {
        Minecraft mc = Minecraft.m_91087_();
        SoundManager soundManager = mc.m_91106_();

        // - records 채널이 음소거 상태면 BGM이 들리지 않으므로 한 번 안내한다.
        if (!warnedRecordsMuted && mc.f_91066_ != null) {
            float vol = mc.f_91066_.m_92147_(SoundSource.RECORDS);
            if (vol <= 0.0001F) {
                warnedRecordsMuted = true;
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(Component.m_237115_("gui.bgmfieldmod.common.msg.records_muted"), false);
                }
            }
        }

        if (current != null) {
            // The old instance is only told to fade; it stays with the sound manager until its
            // volume reaches 0, so both can play for up to 40 ticks.
            current.startFadeOut(FADE_OUT_TICKS);
            current = null;
            currentEverActive = false;
        }

        RealmBgmSoundInstance next = new RealmBgmSoundInstance(track, looping, FADE_IN_TICKS, baseVolume01);
        // The new instance starts at volume 0 and fades in over FADE_IN_TICKS as the sound manager
        // ticks it.
        soundManager.m_120367_(next);
        current = next;
        currentEverActive = false;

        currentRealmId = realmId;
        currentTrack = track;
        currentLooping = looping;

        LOGGER.info("[BGM Fields] BGM switched: realmId={} track={}", realmId, track);
    }

    /**
     * Fades out rather than stopping at once, and clears all realm, playlist and warning state, so
     * the next selected realm starts from scratch.
     */
    private static void stopAll() {
        if (current != null) {
            current.startFadeOut(FADE_OUT_TICKS);
            current = null;
        }
        currentEverActive = false;
        currentRealmId = null;
        currentTrack = null;
        currentLooping = false;
        playlistIndex = 0;
        playlistSignature = null;
        lastMissingTrack = null;
        if (suppressVanillaMusic) {
            stopAllMusicCategory(Minecraft.m_91087_());
            suppressVanillaMusic = false;
        }
        warnedRecordsMuted = false;
    }

    private static void stopAllMusicCategory(Minecraft mc) {
        if (mc == null) {
            return;
        }

        // 1) 바닐라 MusicManager 중지
        try {
            // Each step has its own try, so a failure in the first still lets the second run;
            // exceptions are dropped.
            mc.m_91397_().m_120186_();
        } catch (Exception ignored) {
        }

        // 2) 이미 재생 중인 MUSIC 채널 사운드를 즉시 종료
        try {
            SoundManager sm = mc.m_91106_();
            if (sm != null) {
                sm.m_120386_(null, SoundSource.MUSIC);
            }
        } catch (Exception ignored) {
        }
    }

    @Nullable
    private static ResourceLocation findFallbackBgmTrack(SoundManager sm) {
        try {
            // The known ids are copied and sorted by their string form, so the same match is
            // picked on every call whatever the set's order; bgmfieldmod:bgm.a wins over
            // bgmfieldmod:bgm.b, and ids in other namespaces are skipped.
            List<ResourceLocation> all = new ArrayList<>(sm.m_120354_());
            // - 리얼 BGM SoundEvent 는 "bgmfieldmod:bgm.*" 형태로 등록된다.
            //   fallback 은 정렬 후 첫 번째 트랙을 사용한다.
            all.sort(Comparator.comparing(ResourceLocation::toString));
            for (ResourceLocation rl : all) {
                if (rl == null) {
                    continue;
                }
                if (!"bgmfieldmod".equals(rl.m_135827_())) {
                    continue;
                }
                if (!rl.m_135815_().startsWith("bgm.")) {
                    continue;
                }
                return rl;
            }
            return null;
        } catch (Exception ignored) {
            // Any exception is treated as having no fallback.
            return null;
        }
    }

    /**
     * Immutable pair of a track id and whether it loops.
     */
    private static final class DesiredTrack {
        private final ResourceLocation track;
        private final boolean loop;

        private DesiredTrack(ResourceLocation track, boolean loop) {
            this.track = track;
            this.loop = loop;
        }
    }

    /**
     * Non-playlist realms always loop bgmTrack. Playlist realms return the entry at playlistIndex
     * with its own loop flag, after the index is reset when the signature changed or the index is
     * out of range.
     */
    private static DesiredTrack resolveDesiredTrack(RealmDefinition realm) {
        if (realm == null) {
            return new DesiredTrack(ResourceLocation.m_135820_("minecraft:music.overworld"), true);
        }

        if (realm.bgmMode() != RealmDefinition.BgmMode.PLAYLIST) {
            return new DesiredTrack(realm.bgmTrack(), true);
        }

        List<RealmDefinition.BgmPlaylistEntry> playlist = realm.bgmPlaylist();
        String sig = signatureOf(playlist);
        if (playlistSignature == null || !playlistSignature.equals(sig)) {
            playlistSignature = sig;
            playlistIndex = 0;
        }

        if (playlist.isEmpty()) {
            // 플레이리스트가 비어있으면 단일 트랙으로 fallback
            return new DesiredTrack(realm.bgmTrack(), true);
        }

        // Guards against an index left from a longer list; index 3 on a two-entry list becomes 0.
        if (playlistIndex < 0 || playlistIndex >= playlist.size()) {
            playlistIndex = 0;
        }

        RealmDefinition.BgmPlaylistEntry e = playlist.get(playlistIndex);
        return new DesiredTrack(e.track(), e.loop());
    }

    /**
     * Unlike resolveDesiredTrack, this checks each entry against the sound manager and writes the
     * position it found back to playlistIndex; a start out of range is treated as 0.
     */
    private static DesiredTrack findFirstAvailableInPlaylist(RealmDefinition realm, SoundManager sm, int startIndex) {
        List<RealmDefinition.BgmPlaylistEntry> playlist = realm.bgmPlaylist();
        if (playlist.isEmpty()) {
            return new DesiredTrack(realm.bgmTrack(), true);
        }

        int size = playlist.size();
        int idx = startIndex;
        if (idx < 0 || idx >= size) {
            idx = 0;
        }

        for (int i = 0; i < size; i++) {
            int j = (idx + i) % size;
            RealmDefinition.BgmPlaylistEntry e = playlist.get(j);
            if (sm.m_120354_().contains(e.track())) {
                playlistIndex = j;
                return new DesiredTrack(e.track(), e.loop());
            }
        }

        // - 등록된 엔트리가 하나도 없으면 단일 트랙(bgmTrack)을 반복 재생한다.
        playlistIndex = 0;
        return new DesiredTrack(realm.bgmTrack(), true);
    }

    /**
     * Loop entries keep the index, so a loop entry plays until the playlist or realm changes; a
     * finished once entry moves one step with wrap, so index 2 of 3 becomes 0.
     */
    private static void advancePlaylist(RealmDefinition realm) {
        if (realm == null || realm.bgmMode() != RealmDefinition.BgmMode.PLAYLIST) {
            return;
        }
        List<RealmDefinition.BgmPlaylistEntry> playlist = realm.bgmPlaylist();
        if (playlist.isEmpty()) {
            playlistIndex = 0;
            return;
        }

        if (playlistIndex < 0 || playlistIndex >= playlist.size()) {
            playlistIndex = 0;
            return;
        }

        RealmDefinition.BgmPlaylistEntry entry = playlist.get(playlistIndex);
        if (entry.loop()) {
            return;
        }

        playlistIndex = (playlistIndex + 1) % playlist.size();
    }

    /**
     * Joins each entry's track and loop flag, so looping x:a and once x:b give x:a#1;x:b#0; and
     * any change of track, order or flag changes the signature. Null entries are skipped.
     */
    private static String signatureOf(List<RealmDefinition.BgmPlaylistEntry> playlist) {
        if (playlist == null || playlist.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder(playlist.size() * 24);
        for (RealmDefinition.BgmPlaylistEntry e : playlist) {
            if (e == null) {
                continue;
            }
            sb.append(e.track()).append('#').append(e.loop() ? '1' : '0').append(';');
        }
        return sb.toString();
    }
}
