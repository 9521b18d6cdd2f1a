// Stand-in for Forge 47: the context in which a mod registers its configs.
package net.minecraftforge.fml;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ModLoadingContext {
    private static final ThreadLocal<ModLoadingContext> CURRENT = new ThreadLocal<>();
    private final String modId;
    final List<ModConfig> configs = new ArrayList<>();

    ModLoadingContext(String modId) {
        this.modId = modId;
    }

    public static ModLoadingContext get() {
        // This gives null outside mod construction, while Forge gives a default context instead.
        return CURRENT.get();
    }

    static void set(ModLoadingContext context) {
        CURRENT.set(context);
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        configs.add(new ModConfig(type, spec, modId));
    }
}
