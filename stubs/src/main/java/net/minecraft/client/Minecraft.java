// Stand-in for the game's client (Minecraft 1.20.1): the singleton holding the client's options,
// resource packs, sounds, level and player. Starting it loads the mods; it runs the integrated
// server on the same thread, tick by tick.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
    public final Options f_91066_;
    private final PackRepository resourcePackRepository;
    private final SoundManager soundManager;
    private final MusicManager musicManager;
    public final ParticleEngine f_91061_ = new ParticleEngine();
    public final GameRenderer f_91063_ = new GameRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final Window window = new Window(1280, 720);
    @Nullable
    public ClientLevel f_91073_;
    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    private ClientPacketListener connection;
    @Nullable
    private MinecraftServer singleplayerServer;
    /** The last resource pack the server asked this client to use. */
    @Nullable
    public ClientboundResourcePackPacket resourcePackRequest;
    @Nullable
    public Screen f_91080_;
    public final Font f_91062_ = new Font();

    /** Starts the client in the game folder: options, resource packs, the mods, then the resources. */
    public Minecraft(Path gameDirectory) {
        this.f_91069_ = gameDirectory.toFile();
        instance = this;
        this.resourcePackRepository = new PackRepository(gameDirectory.resolve("resourcepacks"));
        this.f_91066_ = new Options(this, f_91069_);
        resourcePackRepository.reload();
        resourcePackRepository.setSelected(f_91066_.f_92117_);
        this.soundManager = new SoundManager(f_91066_);
        this.musicManager = new MusicManager(soundManager);
        ModLoader loader = ModLoader.load(gameDirectory, Dist.CLIENT);
        loader.postToMods(new RegisterKeyMappingsEvent(new ArrayList<>()));
        loader.postToMods(new RegisterParticleProvidersEvent(f_91061_));
        loader.postToMods(new EntityRenderersEvent.RegisterRenderers(f_91063_.blockEntityRenderers));
        m_91391_();
    }

    public PackRepository m_91099_() {
        return resourcePackRepository;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public MusicManager m_91397_() {
        return musicManager;
    }

    public Window m_91268_() {
        return window;
    }

    public BlockRenderDispatcher m_91289_() {
        return blockRenderer;
    }

    /** Renders a frame; what it showed is returned. */
    public GameRenderer.Frame renderFrame(float partialTick) {
        return f_91063_.render(this, partialTick);
    }

    /** Reloads the resources of the selected packs (sound events) and the particle sprites. */
    public CompletableFuture<Void> m_91391_() {
        soundManager.reload(resourcePackRepository.m_10524_());
        f_91061_.reload();
        // Already complete on return; the game's reload runs asynchronously and finishes later.
        return CompletableFuture.completedFuture(null);
    }

    /** A key press: it goes to the open screen, else to the key mappings bound to it. */
    public void pressKey(int keyCode) {
        if (f_91080_ != null) f_91080_.m_7933_(keyCode, 0, 0);
        else KeyMapping.click(keyCode);
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    @Nullable
    public ClientPacketListener m_91403_() {
        return connection;
    }

    @Nullable
    public MinecraftServer m_91092_() {
        return singleplayerServer;
    }

    /**
     * Starts the integrated server for the world and joins it as the named player, an operator as
     * in a single-player world with cheats on. Returns the player's server side.
     */
    public ServerPlayer startSingleplayer(String worldName, String playerName) {
        singleplayerServer = new MinecraftServer(f_91069_.toPath(), worldName);
        singleplayerServer.start();
        connection = new ClientPacketListener(this);
        Connection link = new Connection(connection);
        connection.setConnection(link);
        com.mojang.authlib.GameProfile profile = PlayerList.offlineProfile(playerName);
        singleplayerServer.m_6846_().m_5749_(profile);
        ServerPlayer player = singleplayerServer.m_6846_().placeNewPlayer(link, profile, NetworkRegistry.localVersions());
        link.flushToClient();
        return player;
    }

    public void stopSingleplayer() {
        if (singleplayerServer == null) return;
        singleplayerServer.stop();
        singleplayerServer = null;
        connection = null;
        f_91073_ = null;
        f_91074_ = null;
    }

    /** Shows the screen, or none for null: the old one is removed, the new one laid out at the GUI size. */
    public void m_91152_(@Nullable Screen screen) {
        if (f_91080_ != null) f_91080_.removed();
        // A null screen stays null; the game opens its title screen when no level is loaded.
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** Runs the task on the client thread, which is this one. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One game tick: the integrated server's tick, then the client's and its screen's. */
    public void tick() {
        if (singleplayerServer != null) singleplayerServer.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91073_ != null) f_91073_.tickTime();
        f_91061_.m_107388_();
        musicManager.tick();
        soundManager.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        // The game ticks the screen early, before the level; here it ticks last, after the END
        // event.
        if (f_91080_ != null) f_91080_.m_86600_();
    }
}
