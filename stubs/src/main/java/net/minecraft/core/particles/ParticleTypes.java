// Stand-in for the game's particle types (Minecraft 1.20.1): the vanilla types the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class ParticleTypes {
    public static final SimpleParticleType f_123810_ = simple("end_rod");
    public static final SimpleParticleType CRIT = simple("crit");
    public static final SimpleParticleType ENCHANT = simple("enchant");
    public static final SimpleParticleType FIREWORK = simple("firework");
    public static final SimpleParticleType PORTAL = simple("portal");
    public static final SimpleParticleType TOTEM_OF_UNDYING = simple("totem_of_undying");
    public static final SimpleParticleType ENTITY_EFFECT = simple("entity_effect");
    public static final SimpleParticleType AMBIENT_ENTITY_EFFECT = simple("ambient_entity_effect");
    public static final ParticleType<DustParticleOptions> DUST = register("dust", new ParticleType<>(false) { });
    public static final ParticleType<DustColorTransitionOptions> DUST_COLOR_TRANSITION = register("dust_color_transition", new ParticleType<>(false) { });

    private ParticleTypes() {
    }

    private static SimpleParticleType simple(String name) {
        return register(name, new SimpleParticleType(false));
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        return BuiltInRegistries.f_257034_.register(new ResourceLocation(name), type);
    }

    public static void bootstrap() {
    }
}
