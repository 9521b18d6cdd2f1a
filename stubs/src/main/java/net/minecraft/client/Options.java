// Stand-in for the game's client options (Minecraft 1.20.1), kept in options.txt of the game folder.
package net.minecraft.client;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.minecraft.server.packs.repository.Pack;
import net.minecraft.sounds.SoundSource;

public class Options {
    private final Minecraft minecraft;
    private final File optionsFile;
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    public List<String> f_92117_ = new ArrayList<>(List.of("vanilla"));

    public Options(Minecraft minecraft, File gameDirectory) {
        this.minecraft = minecraft;
        this.optionsFile = new File(gameDirectory, "options.txt");
        load();
    }

    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    public float m_92147_(SoundSource source) {
        return volumes.getOrDefault(source, 1.0F);
    }

    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, Math.max(0.0F, Math.min(1.0F, volume)));
    }

    private void load() {
        if (!optionsFile.exists()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath())) {
                int i = line.indexOf(':');
                if (i < 0) continue;
                String key = line.substring(0, i);
                String value = line.substring(i + 1);
                if (key.equals("resourcePacks")) {
                    f_92117_ = new Gson().fromJson(value, new TypeToken<List<String>>() { }.getType());
                } else if (key.startsWith("soundCategory_")) {
                    // A sound name the enum lacks throws here, where the game's load catches and
                    // logs the error.
                    volumes.put(SoundSource.valueOf(key.substring(14).toUpperCase()), Float.parseFloat(value));
                }
            }
        } catch (IOException e) {
            // The game logs a failed load and goes on; this stub throws UncheckedIOException.
            throw new UncheckedIOException(e);
        }
    }

    /** Writes the options, with the resource packs now selected. */
    public void m_92169_() {
        if (minecraft.m_91099_() != null) {
            f_92117_ = minecraft.m_91099_().m_10524_().stream().map(Pack::m_10446_).toList();
        }
        List<String> lines = new ArrayList<>();
        lines.add("resourcePacks:" + new Gson().toJson(f_92117_));
        volumes.forEach((s, v) -> lines.add("soundCategory_" + s.name().toLowerCase() + ":" + v));
        try {
            Files.write(optionsFile.toPath(), lines);
        } catch (IOException e) {
            // Likewise, the game logs a failed save rather than throwing.
            throw new UncheckedIOException(e);
        }
    }
}
