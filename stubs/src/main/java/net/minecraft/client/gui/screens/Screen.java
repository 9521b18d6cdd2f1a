// Stand-in for the game's screen (Minecraft 1.20.1): keeps its widgets in the order added, passes a
// click to the widget under the mouse and focuses it, and keys and typed characters to the focused
// widget; Escape closes it.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Holds widgets, focus and a drag flag and routes input to them, with fewer rules than the game's
 * screen.
 */
public abstract class Screen implements Renderable {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private final List<GuiEventListener> children = new ArrayList<>();
    private final List<Renderable> renderables = new ArrayList<>();
    @Nullable
    private GuiEventListener focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.f_96539_ = title;
    }

    /** Called by the game when the screen is shown or resized: sizes it and builds its widgets anew. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    protected void m_7856_() {
    }

    public void m_86600_() {
    }

    public void removed() {
    }

    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    public boolean m_6913_() {
        return true;
    }

    public boolean m_7043_() {
        return true;
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected void m_169413_() {
        renderables.clear();
        children.clear();
        setFocused(null);
    }

    public List<GuiEventListener> children() {
        return Collections.unmodifiableList(children);
    }

    public void setFocused(@Nullable GuiEventListener listener) {
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }

    protected void m_264313_(GuiEventListener listener) {
        setFocused(listener);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : List.copyOf(renderables)) r.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws nothing here, unlike the game's dimmed or textured background.
     */
    public void m_280273_(GuiGraphics graphics) {
    }

    @Nullable
    public GuiEventListener getChildAt(double mouseX, double mouseY) {
        for (GuiEventListener l : children) if (l.isMouseOver(mouseX, mouseY)) return l;
        return null;
    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener l : List.copyOf(children)) {
            if (l.m_6375_(mouseX, mouseY, button)) {
                if (children.contains(l)) setFocused(l);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // While dragging, the release goes to the focused widget, whereas the game's screen sends
        // it to the widget under the mouse.
        GuiEventListener target = dragging && focused != null ? focused : getChildAt(mouseX, mouseY);
        dragging = false;
        return target != null && target.m_6348_(mouseX, mouseY, button);
    }

    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return dragging && button == 0 && focused != null && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        GuiEventListener target = getChildAt(mouseX, mouseY);
        return target != null && target.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Unlike the game, Tab and arrow keys move no focus here; other keys go to the focused widget.
     */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GuiEventListener.KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }
}
