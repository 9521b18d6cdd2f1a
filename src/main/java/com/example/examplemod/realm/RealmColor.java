package com.example.examplemod.realm;

/**
 * A realm colour: three channels of 0..255, packed as 0xRRGGBB.
 */
public record RealmColor(int r, int g, int b) {

    public static RealmColor fromRgb24(int rgb24) {
        // Red is bits 16–23, green 8–15 and blue 0–7. Bits above 23 are ignored, e.g. 0x3366FF
        // gives (0x33, 0x66, 0xFF).
        return new RealmColor((rgb24 >> 16) & 0xFF, (rgb24 >> 8) & 0xFF, rgb24 & 0xFF);
    }

    public int toRgb24() {
        // Each channel is masked to 8 bits, so a channel out of 0..255 wraps instead of spilling
        // into its neighbour, e.g. r = 256 packs as 0.
        return ((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF);
    }
}
