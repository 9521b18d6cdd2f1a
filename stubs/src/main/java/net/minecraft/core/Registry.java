// Stand-in for the game's registry (Minecraft 1.20.1): ids to values, in registration order.
package net.minecraft.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.IForgeRegistry;

import org.jetbrains.annotations.Nullable;

public class Registry<T> implements IForgeRegistry<T>, HolderGetter<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    public <V extends T> V register(ResourceLocation id, V value) {
        // Only a repeated id is refused; a value registered twice is accepted and maps back to its
        // later id, where the game refuses both.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id + " in " + key);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Nullable
    public T m_7745_(@Nullable ResourceLocation id) {
        return id == null ? null : byId.get(id);
    }

    @Nullable
    public ResourceLocation m_7981_(T value) {
        return byValue.get(value);
    }

    public Set<ResourceLocation> m_6566_() {
        return byId.keySet();
    }

    public Collection<T> values() {
        return byId.values();
    }

    public HolderGetter<T> m_255303_() {
        return this;
    }

    @Override
    public Optional<T> lookup(ResourceLocation id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    @Nullable
    public T getValue(ResourceLocation id) {
        return byId.get(id);
    }

    @Override
    @Nullable
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }
}
