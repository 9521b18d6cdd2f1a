// Stand-in for the game's integrated server (Minecraft 1.20.1): the levels of one world folder,
// ticked on the caller's thread, saved when stopped.
package net.minecraft.server;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;
    private boolean running;

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
    }

    public Path worldDir() {
        return worldDir;
    }

    public void start() {
        File root = worldDir.toFile();
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, root));
        levels.put(Level.f_46429_, new ServerLevel(this, Level.f_46429_, new File(root, "DIM-1")));
        levels.put(Level.f_46430_, new ServerLevel(this, Level.f_46430_, new File(root, "DIM1")));
        running = true;
        LOGGER.info("Server started in {}", worldDir);
    }

    public void tick() {
        tickCount++;
    }

    public void stop() {
        if (!running) return;
        running = false;
        LOGGER.info("Saving worlds");
        levels.values().forEach(ServerLevel::save);
    }

    public boolean isRunning() {
        return running;
    }

    public int m_129921_() {
        return tickCount;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }
}
