// Stand-in for the game's particle engine (Minecraft 1.20.1): providers by particle type, sprite
// sets read from assets/<ns>/particles/<name>.json, and the particles alive, ticked until removed.
package net.minecraft.client.particle;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Registers every game particle type with one shared particle class and keeps live particles in
 * one list with no cap, unlike the game's typed providers and per-render-type queues.
 */
public class ParticleEngine {
    private static final Logger LOGGER = LogUtils.getLogger();

    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }

    /** The sprites of one particle type, filled when resources load. */
    public static final class MutableSpriteSet implements SpriteSet {
        private final List<TextureAtlasSprite> sprites = new ArrayList<>();

        public List<TextureAtlasSprite> sprites() {
            return sprites;
        }

        @Override
        public TextureAtlasSprite m_5819_(int age, int lifetime) {
            // A lifetime of 0 is treated as 1 here; the game divides by it directly.
            return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
        }

        @Override
        public TextureAtlasSprite m_213979_(RandomSource random) {
            return sprites.get(random.m_188503_(sprites.size()));
        }
    }

    /** The game's own particles: dust takes its colour and scale, entity effects take the speed as colour. */
    private static final class VanillaParticle extends TextureSheetParticle {
        /**
         * Dust takes its colour exactly here, where the game darkens it by a random factor.
         */
        VanillaParticle(ParticleOptions options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
            super(level, x, y, z, xd, yd, zd);
            if (options instanceof DustParticleOptions dust) {
                m_107253_(dust.m_252837_().x(), dust.m_252837_().y(), dust.m_252837_().z());
                f_107663_ *= 0.75F * dust.m_175813_();
            } else if (options == ParticleTypes.ENTITY_EFFECT || options == ParticleTypes.AMBIENT_ENTITY_EFFECT) {
                m_107253_((float) xd, (float) yd, (float) zd);
                f_107215_ = 0;
                f_107216_ = 0;
                f_107217_ = 0;
            }
        }

        @Override
        public ParticleRenderType m_7556_() {
            return ParticleRenderType.f_107430_;
        }
    }

    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new LinkedHashMap<>();
    private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new LinkedHashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public ParticleEngine() {
        BuiltInRegistries.f_257034_.values().forEach(type -> m_107378_(type, sprites -> VanillaParticle::new));
    }

    public <T extends ParticleOptions> void m_107378_(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        MutableSpriteSet set = new MutableSpriteSet();
        spriteSets.put(BuiltInRegistries.f_257034_.m_7981_(type), set);
        providers.put(type, registration.create(set));
    }

    /**
     * Reads each type's particle definition; a type of the game's own namespace without one gets a
     * sprite of its own name. A texture that is not on the class path is an error.
     */
    public void reload() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        spriteSets.forEach((id, set) -> {
            set.sprites.clear();
            String json = "assets/" + id.m_135827_() + "/particles/" + id.m_135815_() + ".json";
            try (InputStream in = cl.getResourceAsStream(json)) {
                if (in == null) {
                    if (id.m_135827_().equals("minecraft")) set.sprites.add(new TextureAtlasSprite(id));
                    else LOGGER.error("Missing particle definition {}", json);
                    return;
                }
                for (JsonElement t : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("textures")) {
                    ResourceLocation tex = new ResourceLocation(t.getAsString());
                    String png = "assets/" + tex.m_135827_() + "/textures/particle/" + tex.m_135815_() + ".png";
                    if (!tex.m_135827_().equals("minecraft") && cl.getResource(png) == null) {
                        throw new IllegalStateException("Missing texture " + png + " for particle " + id);
                    }
                    set.sprites.add(new TextureAtlasSprite(tex));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle m_107370_(T options, ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.m_6012_());
        Particle p = provider == null ? null : provider.m_6966_(options, level, x, y, z, xd, yd, zd);
        if (p != null) particles.add(p);
        return p;
    }

    public void m_107388_() {
        particles.forEach(Particle::m_5989_);
        particles.removeIf(p -> !p.m_107276_());
    }

    public List<Particle> particles() {
        return particles;
    }

    public void clear() {
        particles.clear();
    }
}
