// Stand-in for the game's sound event list (Minecraft 1.20.1): the vanilla music the host knows.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent MUSIC_GAME = register("music.game");
    public static final SoundEvent MUSIC_CREATIVE = register("music.creative");
    public static final SoundEvent MUSIC_MENU = register("music.menu");
    public static final SoundEvent MUSIC_END = register("music.end");
    public static final SoundEvent MUSIC_OVERWORLD = register("music.overworld");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        return BuiltInRegistries.f_256894_.register(new ResourceLocation(name), new SoundEvent(new ResourceLocation(name)));
    }

    public static void bootstrap() {
    }
}
