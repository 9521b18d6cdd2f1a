// Stand-in for the game's shader program (Minecraft 1.20.1): there is no GPU, so none exists.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
