// Stand-in for the game's chat component (Minecraft 1.20.1): text with appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    public String key() {
        return key;
    }

    public Object[] args() {
        return args;
    }

    public List<Component> siblings() {
        return siblings;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent m_130946_(String text) {
        return m_7220_(Component.m_237113_(text));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder();
        if (literal != null) {
            sb.append(literal);
        } else {
            Object[] shown = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
            }
            String pattern = Language.m_128107_().m_6834_(key);
            try {
                sb.append(String.format(pattern, shown));
            } catch (java.util.IllegalFormatException e) {
                sb.append(pattern);
            }
        }
        siblings.forEach(s -> sb.append(s.getString()));
        return sb.toString();
    }

    /**
     * Gives the shown text, where the game's toString describes the contents, siblings and style
     * instead.
     */
    @Override
    public String toString() {
        return getString();
    }
}
