package com.example.examplemod.client.particle;

/**
 * Hands color and velocity from the spawning code to the next precipitation
 * particle created on the same thread.
 */
public final class PrecipParticleSpawnContext {

    // intentionally simple: a ThreadLocal holds the settings for the next spawn only.
    public record Params(float r01, float g01, float b01, float vx, float vy, float vz) {
    }

    /**
     * One slot per thread: a second setNext before a spawn overwrites the first.
     */
    private static final ThreadLocal<Params> NEXT = new ThreadLocal<>();

    private PrecipParticleSpawnContext() {
    }

    public static void setNext(Params params) {
        NEXT.set(params);
    }

    public static Params consumeNextOrNull() {
        Params p = NEXT.get();
        // Removing the value makes each setNext apply to at most one particle; later spawns get
        // null and use defaults.
        NEXT.remove();
        return p;
    }
}
