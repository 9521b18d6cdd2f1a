// Stand-in for the game's GUI drawing context (Minecraft 1.20.1): takes draw calls and draws
// nothing; filled rectangles are handed to the frame being rendered.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;

public class GuiGraphics {
    public void m_280509_(int x0, int y0, int x1, int y1, int color) {
        GameRenderer.frame().fills().add(new int[]{x0, y0, x1, y1, color});
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
    }

    /**
     * Omits the game's extra pixel for the shadow.
     */
    public int m_280430_(Font font, Component text, int x, int y, int color) {
        return x + font.m_92895_(text.getString());
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        return x + font.m_92895_(text);
    }

    public void m_280557_(Font font, Component text, int mouseX, int mouseY) {
    }
}
