// Stand-in for the game's button base (Minecraft 1.20.1): pressed by a left click, or by Enter or
// Space while focused, when active.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public abstract void onPress();

    @Override
    public void onClick(double mouseX, double mouseY) {
        onPress();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !visible) return false;
        if (keyCode != KEY_ENTER && keyCode != KEY_SPACE && keyCode != KEY_KP_ENTER) return false;
        onPress();
        return true;
    }
}
