/*
 * Blocks vanilla music while a realm track plays: on each PlaySoundEvent, if RealmBgmController
 * reports suppression, a MUSIC-category sound is replaced with null so it is not played, and other
 * categories pass.
 */
package com.example.examplemod.client.sound;

import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RealmVanillaMusicSuppressEvents {

    private RealmVanillaMusicSuppressEvents() {
    }

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (!RealmBgmController.isSuppressingVanillaMusic()) {
            return;
        }
        // There is nothing to filter when no sound is attached.
        if (event.getSound() == null) {
            return;
        }

        // - 바닐라 MUSIC 카테고리 사운드를 송출 직전에 차단하여 "다른 브금과 겹침"을 방지
        if (event.getSound().m_8070_() == SoundSource.MUSIC) {
            event.setSound(null);
        }
    }
}
