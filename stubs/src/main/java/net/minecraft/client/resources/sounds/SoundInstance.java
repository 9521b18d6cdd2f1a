// Stand-in for the game's sound instance (Minecraft 1.20.1).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
    enum Attenuation {
        NONE,
        LINEAR
    }

    ResourceLocation m_7904_();

    SoundSource m_8070_();

    float m_7769_();

    boolean m_7775_();

    default boolean m_7784_() {
        return false;
    }
}
