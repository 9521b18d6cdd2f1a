// Stand-in for the game's dust particle options (Minecraft 1.20.1): a colour and a scale.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustParticleOptions implements ParticleOptions {
    private final Vector3f color;
    private final float scale;

    public DustParticleOptions(Vector3f color, float scale) {
        this.color = color;
        // Stored as given; the game clamps the scale to 0.01–4.0.
        this.scale = scale;
    }

    public Vector3f m_252837_() {
        return color;
    }

    public float m_175813_() {
        return scale;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleTypes.DUST;
    }
}
