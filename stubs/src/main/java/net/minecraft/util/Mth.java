// Stand-in for the game's math helpers (Minecraft 1.20.1).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /**
     * Exact Math.sin here; the game's sine reads a lookup table and is coarser.
     */
    public static float m_14031_(float value) {
        return (float) Math.sin(value);
    }
}
