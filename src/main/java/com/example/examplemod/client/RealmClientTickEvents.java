/*
 * Forwards each client tick, at the END phase only, to the realm vision key handler and then to
 * the BGM controller, and logs once the first time it runs. The class is registered on the Forge
 * bus for the client side only.
 */
package com.example.examplemod.client;

import com.example.examplemod.client.sound.RealmBgmController;
import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "bgmfieldmod", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class RealmClientTickEvents {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static boolean loggedActive;

    private RealmClientTickEvents() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Tick events fire for both START and END phases, so this filter keeps the handlers from
        // running twice per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!loggedActive) {
            loggedActive = true;
            LOGGER.info("[BGM Fields] Client tick events active");
        }

        RealmVisionClient.clientTick();
        RealmBgmController.clientTick();
    }
}
