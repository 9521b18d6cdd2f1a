// Stand-in for the game's sound instance base (Minecraft 1.20.1).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Volume is the bare field here, where the game scales it by the resolved sound's own sampled
 * volume.
 */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final ResourceLocation f_119570_;
    protected final SoundSource f_119571_;
    protected final RandomSource f_119572_;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119570_ = location;
        this.f_119571_ = source;
        this.f_119572_ = random;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119570_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119571_;
    }

    @Override
    public float m_7769_() {
        return f_119573_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public String toString() {
        return "SoundInstance[" + f_119570_ + "]";
    }
}
