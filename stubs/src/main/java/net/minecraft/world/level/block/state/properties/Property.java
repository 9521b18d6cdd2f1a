// Stand-in for the game's block state property (Minecraft 1.20.1).
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

/**
 * Only identity equality here, not the game's name-based equality.
 */
public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) {
        this.name = name;
    }

    public String m_61708_() {
        return name;
    }

    public abstract Collection<T> m_6908_();

    public abstract Optional<T> m_6215_(String value);

    public String m_6940_(T value) {
        return value.toString();
    }
}
