/*
 * Registers four simple particle types, two rising and two for precipitation, and provides helpers
 * that rebuild their ids from fixed strings. Each id helper parses its string again on every call
 * and throws instead of returning null. isRisingParticle groups the two rising ids for
 * comparisons.
 */
package com.example.examplemod.content;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModParticles {
    private ModParticles() {
    }

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "bgmfieldmod");

    public static final RegistryObject<SimpleParticleType> RISE_SQUARE =
            PARTICLE_TYPES.register("rise_square", () -> new SimpleParticleType(true));

    public static final RegistryObject<SimpleParticleType> RISE_SPARKLE =
            PARTICLE_TYPES.register("rise_sparkle", () -> new SimpleParticleType(true));

    // Precipitation particles
    public static final RegistryObject<SimpleParticleType> PRECIP_RAIN =
            PARTICLE_TYPES.register("precip_rain", () -> new SimpleParticleType(true));
    public static final RegistryObject<SimpleParticleType> PRECIP_SNOW =
            PARTICLE_TYPES.register("precip_snow", () -> new SimpleParticleType(true));

    /**
     * The string must match the registered name rise_square in the bgmfieldmod namespace. A null
     * parse result becomes an IllegalStateException, so the returned id is never null.
     */
    public static ResourceLocation riseSquareId() {
        ResourceLocation rl = ResourceLocation.m_135820_("bgmfieldmod:rise_square");
        if (rl == null) {
            throw new IllegalStateException("Invalid particle id: bgmfieldmod:rise_square");
        }
        return rl;
    }

    public static ResourceLocation riseSparkleId() {
        ResourceLocation rl = ResourceLocation.m_135820_("bgmfieldmod:rise_sparkle");
        if (rl == null) {
            throw new IllegalStateException("Invalid particle id: bgmfieldmod:rise_sparkle");
        }
        return rl;
    }

    /**
     * A null id gives false. Otherwise the id is compared by value against both rising ids, so
     * rise_square and rise_sparkle give true and the precipitation ids give false.
     */
    public static boolean isRisingParticle(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return id.equals(riseSquareId()) || id.equals(riseSparkleId());
    }

    /**
     * Uses the same parse-and-throw pattern as riseSquareId, here for the precip_rain
     * registration.
     */
    public static ResourceLocation precipRainId() {
        ResourceLocation rl = ResourceLocation.m_135820_("bgmfieldmod:precip_rain");
        if (rl == null) {
            throw new IllegalStateException("Invalid particle id: bgmfieldmod:precip_rain");
        }
        return rl;
    }

    /**
     * Uses the same parse-and-throw pattern, here for the precip_snow registration.
     */
    public static ResourceLocation precipSnowId() {
        ResourceLocation rl = ResourceLocation.m_135820_("bgmfieldmod:precip_snow");
        if (rl == null) {
            throw new IllegalStateException("Invalid particle id: bgmfieldmod:precip_snow");
        }
        return rl;
    }
}
