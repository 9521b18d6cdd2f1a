/*
 * Reports whether any of a fixed set of shader-related mod ids is loaded. It checks each id
 * against the mod list in turn, returns true on the first match, and returns false when none is
 * loaded.
 */
package com.example.examplemod.client;

import net.minecraftforge.fml.ModList;

/**
 * 既知のシェーダーMOD（Iris/Oculus/OptiFineなど）が読み込まれているかを判定する。
 */
public final class ShaderCompat {
    private ShaderCompat() {
    }

    public static boolean isKnownShaderModPresent() {
        if (ModList.get().isLoaded("oculus")) {
            return true;
        }
        if (ModList.get().isLoaded("iris")) {
            return true;
        }
        if (ModList.get().isLoaded("optifine")) {
            return true;
        }
        if (ModList.get().isLoaded("optiforge")) {
            return true;
        }
        if (ModList.get().isLoaded("embeddium") && ModList.get().isLoaded("oculus")) {
            return true;
        }
        return false;
    }
}
