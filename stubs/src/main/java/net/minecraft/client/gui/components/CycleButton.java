// Stand-in for the game's cycle button (Minecraft 1.20.1): each press moves to the next value,
// wrapping, and reports it; the label reads "<caption>: <value>".
package net.minecraft.client.gui.components;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    private final Component name;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OnValueChange<T> onValueChange;
    private int index;
    private T value;

    CycleButton(int x, int y, int width, int height, Component name, List<T> values, T value,
            Function<T, Component> valueStringifier, OnValueChange<T> onValueChange) {
        super(x, y, width, height, Component.m_237119_());
        this.name = name;
        this.values = values;
        this.valueStringifier = valueStringifier;
        this.onValueChange = onValueChange;
        this.index = values.indexOf(value);
        this.value = value;
        updateMessage();
    }

    public static <T> Builder<T> m_168894_(Function<T, Component> valueStringifier) {
        return new Builder<>(valueStringifier);
    }

    public static Builder<Boolean> m_168916_(boolean initialValue) {
        // The game labels these with translatable on/off texts; here they are fixed literal words.
        return new Builder<Boolean>(b -> Component.m_237113_(b ? "ON" : "OFF"))
                .m_232502_(List.of(Boolean.TRUE, Boolean.FALSE)).m_168948_(initialValue);
    }

    @Override
    public void onPress() {
        if (values.isEmpty()) return;
        // The game cycles backward while Shift is held; this stub always moves forward.
        index = (index + 1) % values.size();
        value = values.get(index);
        updateMessage();
        onValueChange.onValueChange(this, value);
    }

    public T m_168883_() {
        return value;
    }

    private void updateMessage() {
        // The game builds this through a translatable generic-value text; here the parts are
        // joined literally.
        m_93666_(Component.m_237119_().m_7220_(name).m_130946_(": ").m_7220_(valueStringifier.apply(value)));
    }

    public static class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private List<T> values = List.of();
        private T initialValue;

        public Builder(Function<T, Component> valueStringifier) {
            this.valueStringifier = valueStringifier;
        }

        public Builder<T> m_232502_(Collection<T> values) {
            this.values = List.copyOf(values);
            return this;
        }

        @SafeVarargs
        public final Builder<T> m_168961_(T... values) {
            return m_232502_(Arrays.asList(values));
        }

        public Builder<T> m_168948_(T initialValue) {
            this.initialValue = initialValue;
            return this;
        }

        public CycleButton<T> m_168936_(int x, int y, int width, int height, Component name, OnValueChange<T> onValueChange) {
            T value = initialValue != null || values.isEmpty() ? initialValue : values.get(0);
            return new CycleButton<>(x, y, width, height, name, values, value, valueStringifier, onValueChange);
        }
    }
}
