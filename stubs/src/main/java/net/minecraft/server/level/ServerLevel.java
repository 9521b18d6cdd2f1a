// Stand-in for the game's server level (Minecraft 1.20.1).
package net.minecraft.server.level;

import java.io.File;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File levelFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(levelFolder, "data"));
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public void save() {
        dataStorage.m_78151_();
    }
}
