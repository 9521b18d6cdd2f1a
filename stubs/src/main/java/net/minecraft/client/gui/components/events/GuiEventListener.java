// Stand-in for the game's input listener (Minecraft 1.20.1): what a screen passes mouse and key
// input to. Key codes are GLFW's.
package net.minecraft.client.gui.components.events;

/**
 * The key constants are this stub's own; the game's interface declares none.
 */
public interface GuiEventListener {
    int KEY_ESCAPE = 256, KEY_ENTER = 257, KEY_BACKSPACE = 259, KEY_RIGHT = 262, KEY_LEFT = 263,
            KEY_KP_ENTER = 335, KEY_SPACE = 32;

    default boolean m_6375_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_6348_(double mouseX, double mouseY, int button) {
        return false;
    }

    default boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return false;
    }

    default boolean m_6050_(double mouseX, double mouseY, double delta) {
        return false;
    }

    default boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    default boolean m_5534_(char codePoint, int modifiers) {
        return false;
    }

    default boolean isMouseOver(double mouseX, double mouseY) {
        return false;
    }

    void setFocused(boolean focused);

    boolean m_93696_();
}
