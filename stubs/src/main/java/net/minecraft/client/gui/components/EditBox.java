// Stand-in for the game's text field (Minecraft 1.20.1): typed text goes to the end while it fits
// the maximum length; Backspace deletes the last character; the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) changeValue(value.substring(0, maxLength));
    }

    public String m_94155_() {
        return value;
    }

    public void m_94144_(String text) {
        if (text != null) changeValue(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** True while the box takes typed input: visible and focused. */
    public boolean m_94204_() {
        return visible && m_93696_();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_94204_() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        // Typing and Backspace work at the end here; the game's box works at its cursor and
        // selection.
        if (value.length() < maxLength) changeValue(value + codePoint);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_94204_() || keyCode != KEY_BACKSPACE) return false;
        if (!value.isEmpty()) changeValue(value.substring(0, value.length() - 1));
        return true;
    }

    private void changeValue(String text) {
        value = text;
        if (responder != null) responder.accept(text);
    }
}
