// Stand-in for Forge 47: the loaded mods.
package net.minecraftforge.fml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return modId.equals("minecraft") || modId.equals("forge") || (ModLoader.get() != null && ModLoader.get().mods().containsKey(modId));
    }
}
