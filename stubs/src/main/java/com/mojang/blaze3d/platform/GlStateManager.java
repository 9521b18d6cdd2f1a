// Stand-in for Mojang's GL state: the blend factors the mod names.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {
    }

    public enum SourceFactor {
        ONE,
        SRC_ALPHA,
        ONE_MINUS_SRC_ALPHA
    }

    public enum DestFactor {
        ONE,
        ZERO,
        ONE_MINUS_SRC_ALPHA
    }
}
