// Stand-in for the game's GUI drawing (Minecraft 1.20.1): nothing is drawn; filled rectangles
// are handed to the frame being rendered.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.GameRenderer;

public class GuiGraphics {
    public void m_280509_(int x1, int y1, int x2, int y2, int argb) {
        GameRenderer.frame().fills().add(new int[]{x1, y1, x2, y2, argb});
    }
}
