// Stand-in for Mojang's game window: its size in pixels and in GUI units (GUI scale 2).
package com.mojang.blaze3d.platform;

public class Window {
    private final int width;
    private final int height;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int m_85441_() {
        return width;
    }

    public int m_85442_() {
        return height;
    }

    /**
     * Odd sizes round down here (853 gives 426); Minecraft rounds the scaled size up.
     */
    public int m_85445_() {
        return width / 2;
    }

    public int m_85446_() {
        return height / 2;
    }
}
