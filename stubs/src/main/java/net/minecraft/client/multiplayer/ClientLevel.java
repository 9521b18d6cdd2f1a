// Stand-in for the game's client level (Minecraft 1.20.1): the client's copy of a dimension's
// blocks; particles added to it go to the particle engine, as the particle setting allows.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    public void m_7106_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        boolean force = options.m_6012_().m_123742_();
        // Here distance and the decreased setting drop no particle.
        if (!force && Minecraft.m_91087_().f_91066_.m_231929_().m_231551_() == ParticleStatus.MINIMAL) return;
        Minecraft.m_91087_().f_91061_.m_107370_(options, this, x, y, z, xd, yd, zd);
    }

    public void m_7107_(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Minecraft.m_91087_().f_91061_.m_107370_(options, this, x, y, z, xd, yd, zd);
    }
}
