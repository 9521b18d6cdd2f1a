// Stand-in for the game's state definition (Minecraft 1.20.1): every state a block can take.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties;
    private final List<S> states = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private StateDefinition(O owner, Map<String, Property<?>> properties, BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
        this.owner = owner;
        this.properties = properties;
        List<Map<Property<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (Property<?> p : properties.values()) {
            List<Map<Property<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<Property<?>, Comparable<?>> c : combos) {
                for (Comparable<?> v : p.m_6908_()) {
                    Map<Property<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            }
            combos = next;
        }
        for (Map<Property<?>, Comparable<?>> c : combos) {
            S state = factory.apply(owner, c);
            ((StateHolder<O, S>) state).definition = this;
            states.add(state);
        }
    }

    @SuppressWarnings("unchecked")
    S state(Map<Property<?>, Comparable<?>> values) {
        for (S s : states) {
            if (((StateHolder<O, S>) s).values.equals(values)) return s;
        }
        throw new IllegalArgumentException("Value not allowed in " + owner + ": " + values);
    }

    public S m_61090_() {
        return states.get(0);
    }

    public Property<?> m_61081_(String name) {
        return properties.get(name);
    }

    public static class Builder<O, S> {
        private final O owner;
        private final Map<String, Property<?>> properties = new LinkedHashMap<>();

        public Builder(O owner) {
            this.owner = owner;
        }

        public Builder<O, S> m_61104_(Property<?>... props) {
            // Names and values are not checked here, and a property whose name is already present
            // replaces the earlier one; the game's builder throws on a duplicate name, a badly
            // formed name or a property with fewer than two values.
            for (Property<?> p : props) properties.put(p.m_61708_(), p);
            return this;
        }

        public StateDefinition<O, S> create(BiFunction<O, Map<Property<?>, Comparable<?>>, S> factory) {
            return new StateDefinition<>(owner, properties, factory);
        }
    }
}
