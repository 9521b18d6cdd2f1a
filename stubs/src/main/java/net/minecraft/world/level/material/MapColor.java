// Stand-in for the game's map colours (Minecraft 1.20.1).
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283808_ = new MapColor(0);
    public static final MapColor f_283889_ = new MapColor(0x8F7748);

    public final int f_283871_;

    private MapColor(int col) {
        this.f_283871_ = col;
    }
}
