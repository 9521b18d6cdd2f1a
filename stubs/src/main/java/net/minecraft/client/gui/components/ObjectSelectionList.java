// Stand-in for the game's selection list (Minecraft 1.20.1): rows of equal height between top and
// bottom, centred, scrollable, with one selected entry. A click on a row goes to its entry, and an
// entry that takes the click becomes the selected one; a left click elsewhere in the list is taken.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps rows, selection and scroll offset and draws only the entries; unlike the game's list, it
 * draws no background, scrollbar or selection outline and ignores scrollbar drags.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements Renderable, GuiEventListener {
    protected int f_93388_;
    protected int y0;
    protected int y1;
    protected int x0;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    @Nullable
    private E selected;
    private double scrollAmount;
    private boolean focused;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.f_93388_ = width;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
    }

    /**
     * Empty here and in the next setter, unlike the game, where these set whether the background
     * and the top and bottom edges are drawn.
     */
    public void m_93488_(boolean renderBackground) {
    }

    public void m_93496_(boolean renderTopAndBottom) {
    }

    public List<E> m_6702_() {
        return Collections.unmodifiableList(children);
    }

    protected void m_93516_() {
        children.clear();
        selected = null;
    }

    protected int m_7085_(E entry) {
        children.add(entry);
        entry.f_93521_ = this;
        return children.size() - 1;
    }

    protected E m_93500_(int index) {
        return children.get(index);
    }

    @Nullable
    public E m_93511_() {
        return selected;
    }

    public void m_6987_(@Nullable E entry) {
        selected = entry;
    }

    public int m_5759_() {
        return 220;
    }

    protected int m_5756_() {
        return f_93388_ / 2 + 124;
    }

    protected int m_5747_() {
        return x0 + f_93388_ / 2 - m_5759_() / 2 + 2;
    }

    /** Top of the row at the index, as scrolled. */
    public int getRowTop(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    /**
     * Keeps 8 pixels of the visible height out of the maximum, where the game keeps out 4: ten
     * rows of 20 in a 100-pixel list reach 108 here, not 104.
     */
    public void setScrollAmount(double amount) {
        int max = Math.max(0, children.size() * itemHeight - (y1 - y0 - 8));
        scrollAmount = Math.max(0, Math.min(max, amount));
    }

    @Nullable
    protected final E m_93412_(double mouseX, double mouseY) {
        int half = m_5759_() / 2;
        int center = x0 + f_93388_ / 2;
        int offset = (int) Math.floor(mouseY - y0) - 4 + (int) scrollAmount;
        int index = Math.floorDiv(offset, itemHeight);
        boolean inside = mouseX < m_5756_() && mouseX >= center - half && mouseX <= center + half;
        return inside && offset >= 0 && index < children.size() && isMouseOver(mouseX, mouseY) ? children.get(index) : null;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x0 + f_93388_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!isMouseOver(mouseX, mouseY)) return false;
        E entry = m_93412_(mouseX, mouseY);
        if (entry == null) return button == 0;
        if (!entry.m_6375_(mouseX, mouseY, button)) return false;
        if (children.contains(entry)) m_6987_(entry);
        return true;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        setScrollAmount(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean m_93696_() {
        return focused;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = m_93412_(mouseX, mouseY);
        int rowWidth = m_5759_();
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTop(i);
            if (top + itemHeight < y0 || top > y1) continue;
            E e = children.get(i);
            e.m_6311_(graphics, i, top, m_5747_(), rowWidth, itemHeight - 4, mouseX, mouseY, e == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        @Nullable
        protected ObjectSelectionList<E> f_93521_;

        public abstract Component m_142172_();

        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return false;
        }
    }
}
