// Stand-in for the game's sound manager (Minecraft 1.20.1): the sound events of the game and of
// the selected resource packs' sounds.json, and the sounds playing now. A sound with an .ogg file
// ends after the file's length unless it loops; one without a file plays until stopped.
package net.minecraft.client.sounds;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * A playing sound is only a map entry holding its ticks left, -1 for none, and is never handed to
 * an audio engine as the game does.
 */
public class SoundManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Options options;
    private final Map<ResourceLocation, Path> events = new LinkedHashMap<>();
    private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();

    public SoundManager(Options options) {
        this.options = options;
    }

    /** Rereads the sound events: the game's, then each selected pack's sounds.json, lowest first. */
    public void reload(Collection<Pack> selected) {
        events.clear();
        BuiltInRegistries.f_256894_.m_6566_().forEach(id -> events.put(id, null));
        for (Pack pack : selected) {
            if (pack.folder() == null || !Files.isDirectory(pack.folder().resolve("assets"))) continue;
            try (Stream<Path> namespaces = Files.list(pack.folder().resolve("assets"))) {
                for (Path ns : namespaces.toList()) {
                    Path json = ns.resolve("sounds.json");
                    if (Files.isRegularFile(json)) readSounds(pack.folder(), ns.getFileName().toString(), json);
                }
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Invalid sounds.json in resourcepack: '{}'", pack.m_10446_(), e);
            }
        }
        LOGGER.info("Sound engine knows {} sound events", events.size());
    }

    private void readSounds(Path packRoot, String namespace, Path json) throws IOException {
        try (Reader r = Files.newBufferedReader(json)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                Path file = null;
                for (JsonElement s : e.getValue().getAsJsonObject().getAsJsonArray("sounds")) {
                    String name = s.isJsonObject() ? ((JsonObject) s).get("name").getAsString() : s.getAsString();
                    ResourceLocation id = name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(namespace, name);
                    // Only this pack's own folder is searched for the file, and a later pack's
                    // entry replaces an earlier one whatever its replace flag; the game looks in
                    // every pack and appends a pack's sounds unless replace is set.
                    Path ogg = packRoot.resolve("assets").resolve(id.m_135827_()).resolve("sounds").resolve(id.m_135815_() + ".ogg");
                    if (file == null && Files.isRegularFile(ogg)) file = ogg;
                }
                events.put(new ResourceLocation(namespace, e.getKey()), file);
            }
        }
    }

    public Collection<ResourceLocation> m_120354_() {
        return events.keySet();
    }

    /** Plays a sound once mods had their say through PlaySoundEvent. */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance toPlay = event.getSound();
        if (toPlay == null) return;
        // Warns on every call, where the game warns once per unknown id.
        if (!events.containsKey(toPlay.m_7904_())) {
            LOGGER.warn("Unable to play unknown soundEvent: {}", toPlay.m_7904_());
            return;
        }
        Path file = events.get(toPlay.m_7904_());
        playing.put(toPlay, toPlay.m_7775_() || file == null ? -1 : lengthTicks(file));
    }

    public boolean m_120403_(SoundInstance sound) {
        return playing.containsKey(sound);
    }

    public void m_120399_(SoundInstance sound) {
        playing.remove(sound);
    }

    /** Stops the sounds with this id (any when null) in this source (any when null). */
    public void m_120386_(@Nullable ResourceLocation id, @Nullable SoundSource source) {
        playing.keySet().removeIf(s -> (id == null || id.equals(s.m_7904_())) && (source == null || source == s.m_8070_()));
    }

    public List<SoundInstance> getActiveSounds() {
        return new ArrayList<>(playing.keySet());
    }

    /** The volume a playing sound is heard at: its own, its source's and the master volume. */
    public float volume(SoundInstance sound) {
        // Not clamped here, where the game clamps the result to 0..1.
        return sound.m_7769_() * options.m_92147_(sound.m_8070_()) * options.m_92147_(SoundSource.MASTER);
    }

    public void tick() {
        for (SoundInstance s : new ArrayList<>(playing.keySet())) {
            if (s instanceof TickableSoundInstance t) {
                if (!t.m_7801_()) t.m_7788_();
                if (t.m_7801_()) {
                    playing.remove(s);
                    continue;
                }
            }
            int left = playing.get(s);
            if (left > 0) {
                if (left == 1) playing.remove(s);
                else playing.put(s, left - 1);
            }
        }
    }

    /** The length of an Ogg Vorbis file in ticks: its last granule position over its sample rate. */
    static int lengthTicks(Path ogg) {
        try {
            byte[] b = Files.readAllBytes(ogg);
            ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
            int packet = 27 + (b[26] & 0xFF);
            int rate = buf.getInt(packet + 12);
            for (int i = b.length - 27; i >= 0; i--) {
                if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') {
                    return (int) Math.max(1, Math.ceil(buf.getLong(i + 6) * 20.0 / rate));
                }
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("Could not read {}", ogg, e);
        }
        return -1;
    }
}
