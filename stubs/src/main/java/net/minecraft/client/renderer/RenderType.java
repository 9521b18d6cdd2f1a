// Stand-in for the game's render type (Minecraft 1.20.1).
package net.minecraft.client.renderer;

public class RenderType {
}
