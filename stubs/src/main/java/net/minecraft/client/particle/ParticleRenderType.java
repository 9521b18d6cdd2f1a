// Stand-in for the game's particle render types (Minecraft 1.20.1).
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107430_ = new ParticleRenderType() { };
    ParticleRenderType f_107431_ = new ParticleRenderType() { };
}
