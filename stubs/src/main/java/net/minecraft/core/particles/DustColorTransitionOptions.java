// Stand-in for the game's dust colour transition options (Minecraft 1.20.1): from and to colours, a scale.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public class DustColorTransitionOptions extends DustParticleOptions {
    private final Vector3f toColor;

    public DustColorTransitionOptions(Vector3f fromColor, Vector3f toColor, float scale) {
        super(fromColor, scale);
        this.toColor = toColor;
    }

    @Override
    public ParticleType<?> m_6012_() {
        return ParticleTypes.DUST_COLOR_TRANSITION;
    }
}
