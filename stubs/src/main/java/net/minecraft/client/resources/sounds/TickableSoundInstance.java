// Stand-in for the game's sound instance that updates itself every tick (Minecraft 1.20.1).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
