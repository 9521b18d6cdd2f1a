package com.example.examplemod.client.gui;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/** Drives a screen as a player does: finds widgets by their text's key, clicks, slides, types. */
final class Gui {
    private Gui() {
    }

    /**
     * The translation key is used when present, else the first sibling's key, else the plain text,
     * so lookups do not depend on the language.
     */
    static String key(Component c) {
        if (c instanceof MutableComponent m) {
            if (m.key() != null) return m.key();
            if (!m.siblings().isEmpty()) return key(m.siblings().get(0));
        }
        return c == null ? null : c.getString();
    }

    static List<AbstractWidget> widgets(Screen s) {
        return s.children().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
    }

    /** The widget whose tooltip or text has this key. */
    static AbstractWidget find(Screen s, String key) {
        // The tooltip key is checked before the text. The first match in child order wins, and an
        // AssertionError names the key when none matches.
        return widgets(s).stream().filter(w -> key.equals(w.getTooltip() == null ? null : key(w.getTooltip().getMessage()))
                || key.equals(key(w.getMessage()))).findFirst().orElseThrow(() -> new AssertionError("no widget " + key));
    }

    static void click(Screen s, AbstractWidget w) {
        // A press then a release 1 px inside the top-left corner, like a real left click (button
        // 0).
        s.m_6375_(w.getX() + 1, w.getY() + 1, 0);
        s.m_6348_(w.getX() + 1, w.getY() + 1, 0);
    }

    static void click(Screen s, String key) {
        click(s, find(s, key));
    }

    /** Clicks a slider at the point for a value from 0 to 1, and lets go. */
    static void slide(Screen s, AbstractWidget w, double value) {
        // The slider is inset 4 px on each side: 0 hits x + 4 and 1 hits x + width − 4, e.g. width
        // 108 at 0.5 gives x + 54.
        double x = w.getX() + 4 + value * (w.getWidth() - 8);
        s.m_6375_(x, w.getY() + 1, 0);
        s.m_6348_(x, w.getY() + 1, 0);
    }

    static ObjectSelectionList<?> list(Screen s) {
        return s.children().stream().filter(ObjectSelectionList.class::isInstance).map(ObjectSelectionList.class::cast).findFirst().orElseThrow();
    }

    /** Clicks the list's row with this index. */
    static void clickRow(Screen s, int index) {
        // The click lands at the screen's centre column, 2 px below the row's top, which stays
        // inside that row.
        s.m_6375_(s.f_96543_ / 2.0, list(s).getRowTop(index) + 2, 0);
        s.m_6348_(s.f_96543_ / 2.0, list(s).getRowTop(index) + 2, 0);
    }

    static void type(Screen s, String text) {
        // Each character is sent on its own with no modifiers.
        for (char c : text.toCharArray()) s.m_5534_(c, 0);
    }
}
