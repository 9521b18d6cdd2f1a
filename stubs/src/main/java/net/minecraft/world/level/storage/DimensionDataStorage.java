// Stand-in for the game's data storage (Minecraft 1.20.1): saved data by name under <level>/data.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final File dataFolder;

    public DimensionDataStorage(File dataFolder) {
        this.dataFolder = dataFolder;
    }

    private File file(String name) {
        return new File(dataFolder, name + ".dat");
    }

    /** The cached data, else the data read from its file, else null. */
    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> loader, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File f = file(name);
            // Unlike the game, a missing file is not cached here, so later calls check again.
            if (!f.exists()) return null;
            try {
                data = loader.apply(NbtIo.m_128937_(f).m_128469_("data"));
            } catch (IOException e) {
                // The game logs a failed read and returns null instead.
                throw new UncheckedIOException("Error loading saved data: " + name, e);
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    public void m_78151_() {
        dataFolder.mkdirs();
        cache.forEach((name, data) -> data.m_77757_(file(name)));
    }
}
