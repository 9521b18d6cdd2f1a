// Stand-in for Forge 47's config spec: typed values with defaults, kept in a TOML file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;

public class ForgeConfigSpec {
    private final Map<List<String>, ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig config;

    private ForgeConfigSpec(Map<List<String>, ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    /** Binds the spec to its file: missing or invalid entries take their defaults and the file is rewritten. */
    public void setConfig(CommentedFileConfig config) {
        this.config = config;
        boolean changed = false;
        // Keys in the file that the spec does not define stay here; the game's spec removes them
        // while correcting.
        for (Map.Entry<List<String>, ConfigValue<?>> e : values.entrySet()) {
            Object raw = config.get(e.getKey());
            if (raw == null || !e.getValue().valid.test(raw)) {
                // Here every invalid value takes its default; the game's spec clamps an
                // out-of-range number to its nearest bound.
                config.set(e.getKey(), e.getValue().defaultValue);
                changed = true;
            }
        }
        for (Map.Entry<List<String>, String> c : comments.entrySet()) {
            if (!c.getValue().equals(config.getComment(c.getKey()))) {
                config.setComment(c.getKey(), c.getValue());
                changed = true;
            }
        }
        if (changed) config.save();
    }

    public boolean isLoaded() {
        return config != null;
    }

    public void save() {
        config.save();
    }

    public static class Builder {
        private final Map<List<String>, ConfigValue<?>> values = new LinkedHashMap<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) comments.put(List.copyOf(current), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            current.remove(current.size() - 1);
            return this;
        }

        private <T, V extends ConfigValue<T>> V add(String path, V value) {
            List<String> full = new ArrayList<>(current);
            full.addAll(Arrays.asList(path.split("\\.")));
            value.path = List.copyOf(full);
            if (comment != null) comments.put(value.path, comment);
            comment = null;
            values.put(value.path, value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(path, new ConfigValue<>(defaultValue, type::isInstance));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(path, new BooleanValue(defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, comments);
            values.values().forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public static class ConfigValue<T> {
        final T defaultValue;
        final Predicate<Object> valid;
        List<String> path;
        ForgeConfigSpec spec;

        ConfigValue(T defaultValue, Predicate<Object> valid) {
            this.defaultValue = defaultValue;
            this.valid = valid;
        }

        public List<String> getPath() {
            return path;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            // The game caches the first read until reload and does not test it again; this reads
            // and tests the file on every call.
            if (spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded.");
            Object raw = spec.config.get(path);
            return raw != null && valid.test(raw) ? convert(raw) : defaultValue;
        }

        @SuppressWarnings("unchecked")
        T convert(Object raw) {
            return (T) raw;
        }

        public void set(T value) {
            spec.config.set(path, value);
        }

    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(boolean defaultValue) {
            super(defaultValue, Boolean.class::isInstance);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(int defaultValue, int min, int max) {
            super(defaultValue, o -> o instanceof Number n && n.longValue() == n.doubleValue() && n.longValue() >= min && n.longValue() <= max);
        }

        @Override
        Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }
}
