// Stand-in for the game's item (Minecraft 1.20.1).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public class Item {
    public Item(Properties properties) {
    }

    @Override
    public String toString() {
        // Unlike the game's, keeps the namespace.
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(this));
    }

    public static class Properties {
    }
}
