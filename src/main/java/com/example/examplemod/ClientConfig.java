/*
 * Defines the client config's single switch and copies its value into a public static field
 * whenever a config event for this spec arrives, so other code reads a plain boolean instead of
 * the spec.
 */
package com.example.examplemod;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/**
 * Client config (config/bgmfieldmod-client.toml).
 */
@Mod.EventBusSubscriber(modid = ExampleMod.MODID, bus = Mod.EventBusSubscriber.Bus.MOD)
public class ClientConfig {
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    private static final ForgeConfigSpec.BooleanValue AUTO_ENABLE_USER_BGM_PACK = BUILDER
            .comment("Select the user BGM resource pack (resourcepacks/BGMFields_UserBGM) at client start")
            .define("autoEnableUserBgmPack", true);

    static final ForgeConfigSpec SPEC = BUILDER.build();

    public static boolean autoEnableUserBgmPack;

    @SubscribeEvent
    static void onLoad(final ModConfigEvent event) {
        // Both config classes listen on the mod bus, so this identity check drops events that
        // belong to the common spec.
        if (event.getConfig().getSpec() != SPEC) return;
        autoEnableUserBgmPack = AUTO_ENABLE_USER_BGM_PACK.get();
    }
}
