// Stand-in for the game's particle setting (Minecraft 1.20.1).
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
