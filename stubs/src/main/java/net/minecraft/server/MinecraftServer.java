// Stand-in for the game's integrated server (Minecraft 1.20.1): the levels of one world folder and
// its players, ticked on the caller's thread, saved when stopped.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class MinecraftServer implements CommandSource {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path gameDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private int tickCount;
    private boolean running;

    /** A server for the world folder saves/<worldName> of the game folder. */
    public MinecraftServer(Path gameDir, String worldName) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("saves").resolve(worldName);
    }

    public Path worldDir() {
        return worldDir;
    }

    /** Builds the commands, loads the levels, then tells the mods the server started. */
    public void start() {
        // Posts the command event once, at start; the game posts it whenever a Commands is built,
        // which a data reload does again.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        File root = worldDir.toFile();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, root));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(root, "DIM-1")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, new File(root, "DIM1")));
        running = true;
        LOGGER.info("Server started in {}", worldDir);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: incoming packets, player ticks, the tick events, then changed blocks and all packets out. */
    public void tick() {
        tickCount++;
        levels.values().forEach(ServerLevel::tickTime);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerPlayer p : playerList.m_11314_().toArray(ServerPlayer[]::new)) p.f_8906_.f_9742_.flushToServer();
        for (ServerPlayer p : playerList.m_11314_().toArray(ServerPlayer[]::new)) p.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        levels.values().forEach(ServerLevel::broadcastChanges);
        for (ServerPlayer p : playerList.m_11314_().toArray(ServerPlayer[]::new)) p.f_8906_.f_9742_.flushToClient();
    }

    public void stop() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        LOGGER.info("Saving worlds");
        levels.values().forEach(ServerLevel::save);
    }

    public Commands m_129892_() {
        return commands;
    }

    @Override
    public void m_213846_(Component message) {
        LOGGER.info("[Server] {}", message.getString());
    }

    /** server-ip from server.properties in the game folder, or "" without one. */
    public String m_130009_() {
        Properties props = new Properties();
        try (Reader r = Files.newBufferedReader(gameDir.resolve("server.properties"))) {
            props.load(r);
        } catch (IOException e) {
            return "";
        }
        return props.getProperty("server-ip", "");
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

}
