// Stand-in for the game's client (Minecraft 1.20.1): the singleton holding the client's level and
// player. It runs the integrated server on the same thread, tick by tick.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.NetworkRegistry;

import org.jetbrains.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final File f_91069_;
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
    /** The window's size in GUI pixels (at its GUI scale), the size screens are laid out in. */
    public int guiWidth = 427;
    public int guiHeight = 240;

    public Minecraft(Path gameDirectory) {
        this.f_91069_ = gameDirectory.toFile();
        instance = this;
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
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** Runs the task on the client thread, which is this one. */
    public void execute(Runnable task) {
        task.run();
    }

    /** One game tick: the integrated server's tick, then the client's and its screen's. */
    public void tick() {
        if (singleplayerServer != null) singleplayerServer.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (f_91080_ != null) f_91080_.m_86600_();
    }
}
