// Stand-in for the game's slider widget (Minecraft 1.20.1): a value from 0 to 1 set from where it
// is clicked or dragged across its width (4-pixel ends), or nudged by the arrow keys.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double f_93577_;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.f_93577_ = value;
    }

    protected abstract void m_5695_();

    protected abstract void m_5697_();

    public double getValue() {
        return f_93577_;
    }

    /** Moves the slider as the game does: clamps, applies the value if it changed, updates the label. */
    public void setValue(double value) {
        double old = f_93577_;
        f_93577_ = Math.max(0.0, Math.min(1.0, value));
        if (old != f_93577_) m_5697_();
        m_5695_();
    }

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (getX() + 4)) / (double) (width - 8));
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Enter and Space are ignored; the game's toggle whether arrows move the slider.
        if (!f_93623_ || !visible || (keyCode != KEY_LEFT && keyCode != KEY_RIGHT)) return false;
        setValue(f_93577_ + (keyCode == KEY_LEFT ? -1.0 : 1.0) / (width - 8));
        return true;
    }
}
