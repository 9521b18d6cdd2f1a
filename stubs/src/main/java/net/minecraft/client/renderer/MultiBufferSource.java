// Stand-in for the game's buffer source (Minecraft 1.20.1).
package net.minecraft.client.renderer;

/**
 * Empty here; the game's hands out a vertex buffer per render type.
 */
public interface MultiBufferSource {
}
