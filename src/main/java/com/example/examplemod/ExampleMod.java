/*
 * Wires the mod into the game's event buses at construction. Content registers go on the mod bus,
 * the instance goes on the game bus for command, server lifecycle and login events, and both
 * config specs are registered. The server resource pack service starts once a server has started,
 * stops as it stops, and is asked to send the pack to each player who logs in. Client-only setup
 * lives in the nested class, which is registered only on the client side. It hooks in the user BGM
 * pack, the realm screen, key mappings, particle providers and the block entity renderer.
 */
package com.example.examplemod;

import com.example.examplemod.client.RealmVisionClient;
import com.example.examplemod.client.gui.RealmBlockScreen;
import com.example.examplemod.client.particle.ColoredRainParticle;
import com.example.examplemod.client.particle.ColoredSnowParticle;
import com.example.examplemod.client.particle.RisingSparkleParticle;
import com.example.examplemod.client.particle.RisingSquareParticle;
import com.example.examplemod.client.render.RealmBlockEntityRenderer;
import com.example.examplemod.client.sound.UserBgmPack;
import com.example.examplemod.content.ModBlockEntities;
import com.example.examplemod.content.ModBlocks;
import com.example.examplemod.content.ModMenus;
import com.example.examplemod.content.ModParticles;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.server.RealmTestCommands;
import com.example.examplemod.server.ServerResourcePackService;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod's start: registers its configs and hands each part of the mod to the game.
 */
@Mod(ExampleMod.MODID)
public class ExampleMod {
    public static final String MODID = "bgmfieldmod";

    public ExampleMod() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Each deferred register must be attached to the mod bus here, in the constructor, before
        // registry events fire; one attached later would leave its entries unregistered.
        ModBlocks.BLOCKS.register(modEventBus);
        ModBlocks.ITEMS.register(modEventBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modEventBus);
        ModMenus.MENUS.register(modEventBus);
        ModParticles.PARTICLE_TYPES.register(modEventBus);
        modEventBus.addListener(EventPriority.NORMAL, false, FMLCommonSetupEvent.class, this::commonSetup);
        // Needed for the @SubscribeEvent instance methods below; without it, commands, the
        // resource pack service and login handling never run.
        MinecraftForge.EVENT_BUS.register(this);

        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork defers network setup so it runs on the main thread after the parallel setup
        // phase, not on a worker thread.
        event.enqueueWork(RealmNetwork::init);
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        RealmTestCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        ServerResourcePackService.start(event.getServer());
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ServerResourcePackService.stop();
    }

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players reach sendTo; any other logged-in entity is skipped.
        if (event.getEntity() instanceof ServerPlayer player) {
            ServerResourcePackService.sendTo(player);
        }
    }

    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // Runs through enqueueWork so the pack work and screen hookup happen on the main
            // thread. The user pack is generated before the step that may auto-enable it. The
            // realm menu type is handed to MenuScreens.m_96206_ together with RealmBlockScreen's
            // constructor.
            event.enqueueWork(() -> {
                UserBgmPack.ensureAndGenerate();
                UserBgmPack.autoEnableUserPackIfConfigured();
                MenuScreens.m_96206_(ModMenus.REALM_MENU.get(), RealmBlockScreen::new);
            });
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
            RealmVisionClient.registerKeyMappings(event);
        }

        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            // Each particle type from ModParticles is paired with its provider; these types come
            // from the PARTICLE_TYPES register attached in the constructor.
            event.registerSpriteSet(ModParticles.RISE_SQUARE.get(), RisingSquareParticle.Provider::new);
            event.registerSpriteSet(ModParticles.RISE_SPARKLE.get(), RisingSparkleParticle.Provider::new);
            event.registerSpriteSet(ModParticles.PRECIP_RAIN.get(), ColoredRainParticle.Provider::new);
            event.registerSpriteSet(ModParticles.PRECIP_SNOW.get(), ColoredSnowParticle.Provider::new);
        }

        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(ModBlockEntities.REALM_BLOCK_ENTITY.get(), RealmBlockEntityRenderer::new);
        }
    }
}
