// Stand-in for the game's particle options (Minecraft 1.20.1): a particle type with its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> m_6012_();
}
