package com.example.examplemod.client.particle;

/**
 * Hands rise speed, drift, size and lifetime settings to the next rising
 * sparkle particle created on the same thread.
 */
public final class RiseParticleSpawnContext {

    public record Params(
            float upSpeedBlocksPerTick,
            float driftBlocksPerTick,
            float sizeScale,
            int lifetimeMin,
            int lifetimeMax) {
    }

    /**
     * Per-thread slot holding the params for only the next spawn; setNext again before a spawn
     * replaces it.
     */
    private static final ThreadLocal<Params> NEXT = new ThreadLocal<>();

    private RiseParticleSpawnContext() {
    }

    public static void setNext(Params params) {
        NEXT.set(params);
    }

    public static Params consumeNextOrNull() {
        Params params = NEXT.get();
        // Cleared on read, so a spawn without a new setNext falls back to the particle's defaults.
        NEXT.remove();
        return params;
    }
}
