/*
 * Keeps the settings of one visual module (on/off switches, strength sliders, colours, particle
 * spawn shaping, rising-particle motion and precipitation) as keys in a CompoundTag. The class
 * holds no state of its own; every method is static and works on the tag passed in. defaults
 * builds a complete tag. ensureValid fills in any missing key and then forces every int key into
 * its allowed range or into 24 bits. Each getter runs ensureValid before reading its key, so a
 * read also repairs the caller's tag in place. The apply overloads overwrite all settings keys
 * from arguments and finish with ensureValid, which does most of the clamping.
 */
package com.example.examplemod.realm.module;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/**
 * Built-in visual module for "Realm Vision" (FOG + overlay tint + particles).
 */
public final class RealmVisionVisualModule {
    /**
     * Private so the class cannot be instantiated; it is only a holder for static helpers.
     */
    private RealmVisionVisualModule() {}

    public static final ResourceLocation ID = new ResourceLocation("bgmfieldmod", "vision_visual");

    /**
     * Tag keys. Every key is written by defaults, filled in by ensureValid when absent and read
     * back by a getter. If a string is renamed, a tag that still carries the old name keeps that
     * old value unread, and the default is filled in under the new name.
     */
    private static final String K_ENABLED = "enabled";
    private static final String K_FOG = "fog";
    private static final String K_OVERLAY = "overlay";
    private static final String K_SKY_TINT = "skyTint";
    /**
     * Master switch for the particle effect, stored as a boolean with default true.
     */
    private static final String K_PARTICLES = "particles";
    /**
     * Visual strength slider [0..100]. Controls fog/overlay/particles intensity.
     */
    private static final String K_STRENGTH = "strength";
    /**
     * Sky tint strength slider [0..100]. Controls the vanilla sky/fog recolor mix weight.
     */
    private static final String K_SKY_TINT_STRENGTH = "skyTintStrength";
    /**
     * If true, sky tint becomes a soft vertical gradient relative to player's Y.
     */
    private static final String K_SKY_TINT_GRADIENT = "skyTintGradient";
    /**
     * Boolean choosing between a realm colour and the explicit sky tint colour below; default
     * true.
     */
    private static final String K_SKY_TINT_USE_REALM_COLOR = "skyTintUseRealmColor";
    /**
     * Explicit sky tint colour as 0xRRGGBB. Any int is accepted, and the top 8 bits are masked
     * away on validation and on read.
     */
    private static final String K_SKY_TINT_COLOR_RGB24 = "skyTintColorRgb24";
    /**
     * If true, draw a soft vertical curtain around the player at the realm range boundary (client-only).
     */
    private static final String K_RANGE_VISUAL = "rangeVisual";
    /**
     * Range visual strength slider [0..100]. Controls alpha/brightness of the boundary curtain.
     */
    private static final String K_RANGE_VISUAL_STRENGTH = "rangeVisualStrength";
    /**
     * Range curtain vertical height in blocks (client render only). Higher values = taller boundary walls.
     */
    private static final String K_RANGE_VISUAL_HEIGHT_BLOCKS = "rangeVisualHeightBlocks";
    /**
     * Curtain height default and bounds. Both ensureValid and apply enforce 2..256 blocks, so a
     * stored 0 reads back as 2 and 1000 reads back as 256.
     */
    private static final int DEFAULT_RANGE_VISUAL_HEIGHT_BLOCKS = 12;
    private static final int MIN_RANGE_VISUAL_HEIGHT_BLOCKS = 2;
    private static final int MAX_RANGE_VISUAL_HEIGHT_BLOCKS = 256;
    /**
     * Boolean with default false. Unlike the sky tint flag, the curtain does not take the realm
     * colour unless this is set.
     */
    private static final String K_RANGE_VISUAL_USE_REALM_COLOR = "rangeVisualUseRealmColor";
    /**
     * Ramp in/out transition ticks for strength changes (client-only transition).
     */
    private static final String K_RAMP_UP_TICKS = "rampUpTicks";
    /**
     * Ramp-down length in ticks, bounded the same way as the ramp-up length.
     */
    private static final String K_RAMP_DOWN_TICKS = "rampDownTicks";
    private static final int DEFAULT_RAMP_UP_TICKS = 20; // 1s
    private static final int DEFAULT_RAMP_DOWN_TICKS = 20; // 1s
    /**
     * Ramp lengths are forced into 1..400 ticks, so a ramp of zero ticks is never stored; 400
     * ticks is 20 seconds at the 20-ticks-per-second rate the existing comments assume.
     */
    private static final int MIN_RAMP_TICKS = 1;
    private static final int MAX_RAMP_TICKS = 400;
    /**
     * Particle type stored as an identifier string in namespace:path form; a missing or blank
     * value is reset to minecraft:end_rod.
     */
    private static final String K_PARTICLE_ID = "particleId";
    /**
     * Particle mode, clamped to 0 or 1 only; any larger value becomes 1 and any negative value
     * becomes 0.
     */
    private static final String K_PARTICLE_MODE = "particleMode";
    /**
     * Particle colour as 0xRRGGBB, masked to 24 bits.
     */
    private static final String K_PARTICLE_COLOR_RGB24 = "particleColorRgb24";
    /**
     * Dust scale in hundredths, clamped to 10..400, so particleDustScale returns 0.1..4.0; the
     * default 100 gives 1.0.
     */
    private static final String K_PARTICLE_DUST_SCALE_100 = "particleDustScale100";
    /**
     * Particles per spawn, clamped to 0..1000; zero is a legal stored value.
     */
    private static final String K_PARTICLE_COUNT = "particleCount";
    /**
     * Spawn interval, clamped to 1..40 and so never zero.
     */
    private static final String K_PARTICLE_INTERVAL = "particleInterval";
    /**
     * Horizontal spread in whole centimetres, clamped to 0..400. The matching blocks getter
     * divides by 100, so the default 160 reads as 1.6 blocks.
     */
    private static final String K_PARTICLE_SPREAD_CM = "particleSpreadCm";
    /**
     * Base particle speed in centimetres, clamped to 0..60 (0.6 blocks).
     */
    private static final String K_PARTICLE_SPEED_CM = "particleSpeedCm";
    /**
     * Vertical offset in centimetres, the only particle value allowed to go negative: -400..400.
     */
    private static final String K_PARTICLE_Y_OFFSET_CM = "particleYOffsetCm";
    /**
     * Random addition to the spread, clamped to 0..200 cm.
     */
    private static final String K_PARTICLE_SPREAD_JITTER_CM = "particleSpreadJitterCm";
    /**
     * Random addition to the speed, clamped to 0..40 cm.
     */
    private static final String K_PARTICLE_SPEED_JITTER_CM = "particleSpeedJitterCm";
    /**
     * Vertical spread in centimetres, clamped to 0..400. When this key is missing, ensureValid
     * copies the horizontal spread into it.
     */
    private static final String K_PARTICLE_VERTICAL_SPREAD_CM = "particleVerticalSpreadCm";
    /**
     * Vertical spread jitter, clamped to 0..200 cm. When missing, it is copied from the horizontal
     * spread jitter.
     */
    private static final String K_PARTICLE_VERTICAL_SPREAD_JITTER_CM = "particleVerticalSpreadJitterCm";
    /**
     * Spawn center bias for bottom-surface locked positions ("raise source").
     * 0 = disabled (fully follows bottom face + jitter), 100 = fully raised to horizontal center, 50 = midpoint.
     */
    private static final String K_PARTICLE_CENTER_BIAS_CM = "particleCenterBiasCm";
    /**
     * Jitter amount for individual particle raise levels (cm).
     */
    private static final String K_PARTICLE_CENTER_BIAS_JITTER_CM = "particleCenterBiasJitterCm";
    /**
     * Rise-up mode: upward velocity (cm/tick) and drift (cm) applied per tick.
     */
    private static final String K_RISE_UP_SPEED_CM = "riseUpSpeedCm";
    /**
     * Sideways drift for rising particles in centimetres, clamped to 0..40; the default 2 reads as
     * 0.02 blocks.
     */
    private static final String K_RISE_DRIFT_CM = "riseDriftCm";
    /**
     * Rise-up mode: per-particle lifetime min/max in ticks.
     */
    private static final String K_RISE_LIFETIME_MIN_TICKS = "riseLifetimeMinTicks";
    /**
     * Upper lifetime bound, clamped like the lower one to 5..200 ticks. ensureValid swaps the pair
     * if they end up inverted, so min <= max always holds after validation.
     */
    private static final String K_RISE_LIFETIME_MAX_TICKS = "riseLifetimeMaxTicks";

    /**
     * Precipitation is off by default. Its other keys are still stored and clamped, so switching
     * it on uses them unchanged.
     */
    private static final String K_PRECIP_ENABLED = "precipEnabled";
    /**
     * Precipitation mode, clamped to 0 or 1.
     */
    private static final String K_PRECIP_MODE = "precipMode";
    /**
     * Height mode, clamped to 0 or 1.
     */
    private static final String K_PRECIP_HEIGHT_MODE = "precipHeightMode";
    /**
     * Precipitation type, clamped to 0 or 1.
     */
    private static final String K_PRECIP_TYPE = "precipType";
    /**
     * Precipitation colour as 0xRRGGBB. It is masked to 24 bits by ensureValid, not when apply
     * writes it.
     */
    private static final String K_PRECIP_COLOR_RGB24 = "precipColorRgb24";
    /**
     * Density, clamped to 0..200.
     */
    private static final String K_PRECIP_DENSITY = "precipDensity";
    /**
     * Interval, clamped to 1..40 and so never zero.
     */
    private static final String K_PRECIP_INTERVAL = "precipInterval";
    /**
     * Horizontal spread of precipitation in centimetres, clamped to 0..6400, which is 64 blocks;
     * the default 1400 reads as 14.0 blocks.
     */
    private static final String K_PRECIP_SPREAD_CM = "precipSpreadCm";
    /**
     * Fall speed in centimetres, clamped to 0..200; the default 80 reads as 0.8 blocks.
     */
    private static final String K_PRECIP_FALL_SPEED_CM = "precipFallSpeedCm";
    /**
     * Drift in centimetres, clamped to 0..80; the default 6 reads as 0.06 blocks.
     */
    private static final String K_PRECIP_DRIFT_CM = "precipDriftCm";

    /**
     * Builds a new tag holding every key at its default. These literals must match the fallbacks
     * in ensureValid, or a fresh tag and a repaired tag would disagree.
     */
    public static CompoundTag defaults() {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_(K_ENABLED, true);
        tag.m_128379_(K_FOG, true);
        tag.m_128379_(K_OVERLAY, true);
        tag.m_128379_(K_SKY_TINT, true);
        tag.m_128379_(K_PARTICLES, true);
        // Default strength of 60 reads back as 0.6f from strength01.
        tag.m_128405_(K_STRENGTH, 60);
        tag.m_128405_(K_SKY_TINT_STRENGTH, 100);
        tag.m_128379_(K_SKY_TINT_GRADIENT, false);
        tag.m_128379_(K_SKY_TINT_USE_REALM_COLOR, true);
        tag.m_128405_(K_SKY_TINT_COLOR_RGB24, 0xFFFFFF);
        tag.m_128379_(K_RANGE_VISUAL, false);
        tag.m_128405_(K_RANGE_VISUAL_STRENGTH, 60);
        tag.m_128405_(K_RANGE_VISUAL_HEIGHT_BLOCKS, DEFAULT_RANGE_VISUAL_HEIGHT_BLOCKS);
        tag.m_128379_(K_RANGE_VISUAL_USE_REALM_COLOR, false);
        tag.m_128405_(K_RAMP_UP_TICKS, DEFAULT_RAMP_UP_TICKS);
        tag.m_128405_(K_RAMP_DOWN_TICKS, DEFAULT_RAMP_DOWN_TICKS);
        // Stored as a plain string; the particleId getter parses it.
        tag.m_128359_(K_PARTICLE_ID, "minecraft:end_rod");
        tag.m_128405_(K_PARTICLE_MODE, 0);
        tag.m_128405_(K_PARTICLE_COLOR_RGB24, 0xFFFFFF);
        tag.m_128405_(K_PARTICLE_DUST_SCALE_100, 100);
        tag.m_128405_(K_PARTICLE_COUNT, 2);
        tag.m_128405_(K_PARTICLE_INTERVAL, 4);
        tag.m_128405_(K_PARTICLE_SPREAD_CM, 160); // 1.60 blocks
        tag.m_128405_(K_PARTICLE_SPEED_CM, 2);    // 0.02 blocks/tick
        tag.m_128405_(K_PARTICLE_Y_OFFSET_CM, 0); // -4 .. +4 blocks
        tag.m_128405_(K_PARTICLE_SPREAD_JITTER_CM, 40); // 0 .. 2 blocks
        tag.m_128405_(K_PARTICLE_SPEED_JITTER_CM, 1);   // 0 .. 0.4 blocks/tick
        // These literals equal the horizontal spread and jitter defaults, matching what
        // ensureValid would copy into an empty tag.
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_CM, 160);
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM, 40);
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_CM, 0);
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_JITTER_CM, 0);
        tag.m_128405_(K_RISE_UP_SPEED_CM, 6);     // 0.06 blocks/tick
        tag.m_128405_(K_RISE_DRIFT_CM, 2);        // 0.02 blocks/tick
        tag.m_128405_(K_RISE_LIFETIME_MIN_TICKS, 18);
        tag.m_128405_(K_RISE_LIFETIME_MAX_TICKS, 38);
        tag.m_128379_(K_PRECIP_ENABLED, false);
        tag.m_128405_(K_PRECIP_MODE, 0);
        tag.m_128405_(K_PRECIP_HEIGHT_MODE, 0);
        tag.m_128405_(K_PRECIP_TYPE, 0);
        tag.m_128405_(K_PRECIP_COLOR_RGB24, 0x99BBFF);
        tag.m_128405_(K_PRECIP_DENSITY, 18);
        tag.m_128405_(K_PRECIP_INTERVAL, 2);
        tag.m_128405_(K_PRECIP_SPREAD_CM, 1400);
        tag.m_128405_(K_PRECIP_FALL_SPEED_CM, 80);
        tag.m_128405_(K_PRECIP_DRIFT_CM, 6);
        return tag;
    }

    /**
     * Works in two passes over the caller's tag and changes it in place. The first pass writes a
     * default under every missing key. The second reads each int key, clamps or masks it, and
     * writes it back. Because every getter calls this, any read repairs the tag. Passing null
     * throws a NullPointerException at the first key check. The same instance is returned so
     * callers can chain a read.
     */
    public static CompoundTag ensureValid(CompoundTag tag) {
        if (!tag.m_128441_(K_ENABLED)) {
            tag.m_128379_(K_ENABLED, true);
        }
        if (!tag.m_128441_(K_FOG)) {
            tag.m_128379_(K_FOG, true);
        }
        if (!tag.m_128441_(K_OVERLAY)) {
            tag.m_128379_(K_OVERLAY, true);
        }
        if (!tag.m_128441_(K_SKY_TINT)) {
            tag.m_128379_(K_SKY_TINT, true);
        }
        if (!tag.m_128441_(K_PARTICLES)) {
            tag.m_128379_(K_PARTICLES, true);
        }
        if (!tag.m_128441_(K_STRENGTH)) {
            tag.m_128405_(K_STRENGTH, 60);
        }
        if (!tag.m_128441_(K_SKY_TINT_STRENGTH)) {
            tag.m_128405_(K_SKY_TINT_STRENGTH, 100);
        }
        if (!tag.m_128441_(K_SKY_TINT_GRADIENT)) {
            tag.m_128379_(K_SKY_TINT_GRADIENT, false);
        }
        if (!tag.m_128441_(K_SKY_TINT_USE_REALM_COLOR)) {
            tag.m_128379_(K_SKY_TINT_USE_REALM_COLOR, true);
        }
        if (!tag.m_128441_(K_SKY_TINT_COLOR_RGB24)) {
            tag.m_128405_(K_SKY_TINT_COLOR_RGB24, 0xFFFFFF);
        }
        if (!tag.m_128441_(K_RANGE_VISUAL)) {
            tag.m_128379_(K_RANGE_VISUAL, false);
        }
        if (!tag.m_128441_(K_RANGE_VISUAL_STRENGTH)) {
            tag.m_128405_(K_RANGE_VISUAL_STRENGTH, 60);
        }
        if (!tag.m_128441_(K_RANGE_VISUAL_HEIGHT_BLOCKS)) {
            tag.m_128405_(K_RANGE_VISUAL_HEIGHT_BLOCKS, DEFAULT_RANGE_VISUAL_HEIGHT_BLOCKS);
        }
        if (!tag.m_128441_(K_RANGE_VISUAL_USE_REALM_COLOR)) {
            tag.m_128379_(K_RANGE_VISUAL_USE_REALM_COLOR, false);
        }
        if (!tag.m_128441_(K_RAMP_UP_TICKS)) {
            tag.m_128405_(K_RAMP_UP_TICKS, DEFAULT_RAMP_UP_TICKS);
        }
        if (!tag.m_128441_(K_RAMP_DOWN_TICKS)) {
            tag.m_128405_(K_RAMP_DOWN_TICKS, DEFAULT_RAMP_DOWN_TICKS);
        }
        if (!tag.m_128441_(K_PARTICLE_ID)) {
            tag.m_128359_(K_PARTICLE_ID, "minecraft:end_rod");
        }
        if (!tag.m_128441_(K_PARTICLE_MODE)) {
            tag.m_128405_(K_PARTICLE_MODE, 0);
        }
        if (!tag.m_128441_(K_PARTICLE_COLOR_RGB24)) {
            tag.m_128405_(K_PARTICLE_COLOR_RGB24, 0xFFFFFF);
        }
        if (!tag.m_128441_(K_PARTICLE_DUST_SCALE_100)) {
            tag.m_128405_(K_PARTICLE_DUST_SCALE_100, 100);
        }
        if (!tag.m_128441_(K_PARTICLE_COUNT)) {
            tag.m_128405_(K_PARTICLE_COUNT, 2);
        }
        if (!tag.m_128441_(K_PARTICLE_INTERVAL)) {
            tag.m_128405_(K_PARTICLE_INTERVAL, 4);
        }
        if (!tag.m_128441_(K_PARTICLE_SPREAD_CM)) {
            tag.m_128405_(K_PARTICLE_SPREAD_CM, 160);
        }
        if (!tag.m_128441_(K_PARTICLE_SPEED_CM)) {
            tag.m_128405_(K_PARTICLE_SPEED_CM, 2);
        }
        if (!tag.m_128441_(K_PARTICLE_Y_OFFSET_CM)) {
            tag.m_128405_(K_PARTICLE_Y_OFFSET_CM, 0);
        }
        if (!tag.m_128441_(K_PARTICLE_SPREAD_JITTER_CM)) {
            tag.m_128405_(K_PARTICLE_SPREAD_JITTER_CM, 40);
        }
        if (!tag.m_128441_(K_PARTICLE_SPEED_JITTER_CM)) {
            tag.m_128405_(K_PARTICLE_SPEED_JITTER_CM, 1);
        }
        if (!tag.m_128441_(K_PARTICLE_VERTICAL_SPREAD_CM)) {
            // The vertical spread defaults to the current horizontal spread, which is always
            // present by this point because it was filled in above. The copy happens before
            // clamping: with a horizontal spread of 250 and no vertical key, the vertical spread
            // becomes 250. A horizontal 900 is copied as 900, and both values are then clamped to
            // 400 separately.
            tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_CM, tag.m_128451_(K_PARTICLE_SPREAD_CM));
        }
        if (!tag.m_128441_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM)) {
            // Same copy rule for the jitter, taking the horizontal jitter's unclamped value.
            tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM, tag.m_128451_(K_PARTICLE_SPREAD_JITTER_CM));
        }
        if (!tag.m_128441_(K_PARTICLE_CENTER_BIAS_CM)) {
            tag.m_128405_(K_PARTICLE_CENTER_BIAS_CM, 0);
        }
        if (!tag.m_128441_(K_PARTICLE_CENTER_BIAS_JITTER_CM)) {
            tag.m_128405_(K_PARTICLE_CENTER_BIAS_JITTER_CM, 0);
        }
        if (!tag.m_128441_(K_RISE_UP_SPEED_CM)) {
            tag.m_128405_(K_RISE_UP_SPEED_CM, 6);
        }
        if (!tag.m_128441_(K_RISE_DRIFT_CM)) {
            tag.m_128405_(K_RISE_DRIFT_CM, 2);
        }
        if (!tag.m_128441_(K_RISE_LIFETIME_MIN_TICKS)) {
            tag.m_128405_(K_RISE_LIFETIME_MIN_TICKS, 18);
        }
        if (!tag.m_128441_(K_RISE_LIFETIME_MAX_TICKS)) {
            tag.m_128405_(K_RISE_LIFETIME_MAX_TICKS, 38);
        }
        if (!tag.m_128441_(K_PRECIP_ENABLED)) {
            tag.m_128379_(K_PRECIP_ENABLED, false);
        }
        if (!tag.m_128441_(K_PRECIP_MODE)) {
            tag.m_128405_(K_PRECIP_MODE, 0);
        }
        if (!tag.m_128441_(K_PRECIP_HEIGHT_MODE)) {
            tag.m_128405_(K_PRECIP_HEIGHT_MODE, 0);
        }
        if (!tag.m_128441_(K_PRECIP_TYPE)) {
            tag.m_128405_(K_PRECIP_TYPE, 0);
        }
        if (!tag.m_128441_(K_PRECIP_COLOR_RGB24)) {
            tag.m_128405_(K_PRECIP_COLOR_RGB24, 0x99BBFF);
        }
        if (!tag.m_128441_(K_PRECIP_DENSITY)) {
            tag.m_128405_(K_PRECIP_DENSITY, 18);
        }
        if (!tag.m_128441_(K_PRECIP_INTERVAL)) {
            tag.m_128405_(K_PRECIP_INTERVAL, 2);
        }
        if (!tag.m_128441_(K_PRECIP_SPREAD_CM)) {
            tag.m_128405_(K_PRECIP_SPREAD_CM, 1400);
        }
        if (!tag.m_128441_(K_PRECIP_FALL_SPEED_CM)) {
            tag.m_128405_(K_PRECIP_FALL_SPEED_CM, 80);
        }
        if (!tag.m_128441_(K_PRECIP_DRIFT_CM)) {
            tag.m_128405_(K_PRECIP_DRIFT_CM, 6);
        }

        // The clamping pass starts here. Each block reads a value, limits it and writes it back
        // even when it was already in range. Example: a strength of 150 is stored as 100, and -5
        // is stored as 0.
        int strength = tag.m_128451_(K_STRENGTH);
        if (strength < 0) {
            strength = 0;
        }
        if (strength > 100) {
            strength = 100;
        }
        tag.m_128405_(K_STRENGTH, strength);

        int skyStrength = tag.m_128451_(K_SKY_TINT_STRENGTH);
        if (skyStrength < 0) {
            skyStrength = 0;
        }
        if (skyStrength > 100) {
            skyStrength = 100;
        }
        tag.m_128405_(K_SKY_TINT_STRENGTH, skyStrength);

        // Keeps the low 24 bits whatever the int was. A value with alpha bits such as 0xFF336699,
        // which is negative as an int, becomes 0x336699.
        int skyRgb = tag.m_128451_(K_SKY_TINT_COLOR_RGB24) & 0x00FFFFFF;
        tag.m_128405_(K_SKY_TINT_COLOR_RGB24, skyRgb);

        int rangeStrength = tag.m_128451_(K_RANGE_VISUAL_STRENGTH);
        if (rangeStrength < 0) {
            rangeStrength = 0;
        }
        if (rangeStrength > 100) {
            rangeStrength = 100;
        }
        tag.m_128405_(K_RANGE_VISUAL_STRENGTH, rangeStrength);

        // Clamped to 2..256 blocks, using the same constants as apply.
        int rangeHeight = tag.m_128451_(K_RANGE_VISUAL_HEIGHT_BLOCKS);
        if (rangeHeight < MIN_RANGE_VISUAL_HEIGHT_BLOCKS) {
            rangeHeight = MIN_RANGE_VISUAL_HEIGHT_BLOCKS;
        }
        if (rangeHeight > MAX_RANGE_VISUAL_HEIGHT_BLOCKS) {
            rangeHeight = MAX_RANGE_VISUAL_HEIGHT_BLOCKS;
        }
        tag.m_128405_(K_RANGE_VISUAL_HEIGHT_BLOCKS, rangeHeight);

        // Each ramp length is clamped to 1..400 on its own; the two lengths may differ.
        int rampUp = tag.m_128451_(K_RAMP_UP_TICKS);
        if (rampUp < MIN_RAMP_TICKS) {
            rampUp = MIN_RAMP_TICKS;
        }
        if (rampUp > MAX_RAMP_TICKS) {
            rampUp = MAX_RAMP_TICKS;
        }
        tag.m_128405_(K_RAMP_UP_TICKS, rampUp);

        int rampDown = tag.m_128451_(K_RAMP_DOWN_TICKS);
        if (rampDown < MIN_RAMP_TICKS) {
            rampDown = MIN_RAMP_TICKS;
        }
        if (rampDown > MAX_RAMP_TICKS) {
            rampDown = MAX_RAMP_TICKS;
        }
        tag.m_128405_(K_RAMP_DOWN_TICKS, rampDown);

        // Only a null or blank string is reset here. A non-blank string that is not a valid
        // identifier is kept, and the particleId getter handles it.
        String pid = tag.m_128461_(K_PARTICLE_ID);
        if (pid == null || pid.isBlank()) {
            tag.m_128359_(K_PARTICLE_ID, "minecraft:end_rod");
        }
        // Example: a stored mode of 5 becomes 1, and -2 becomes 0.
        int mode = tag.m_128451_(K_PARTICLE_MODE);
        if (mode < 0) {
            mode = 0;
        }
        if (mode > 1) {
            mode = 1;
        }
        tag.m_128405_(K_PARTICLE_MODE, mode);
        int rgb24 = tag.m_128451_(K_PARTICLE_COLOR_RGB24);
        rgb24 = rgb24 & 0x00FFFFFF;
        tag.m_128405_(K_PARTICLE_COLOR_RGB24, rgb24);
        // Clamped to 10..400 hundredths. A stored 5 becomes 10, which reads as a scale of 0.1.
        int dustScale100 = tag.m_128451_(K_PARTICLE_DUST_SCALE_100);
        if (dustScale100 < 10) {
            dustScale100 = 10;
        }
        if (dustScale100 > 400) {
            dustScale100 = 400;
        }
        tag.m_128405_(K_PARTICLE_DUST_SCALE_100, dustScale100);
        // Clamped to 0..1000 particles.
        int count = tag.m_128451_(K_PARTICLE_COUNT);
        if (count < 0) {
            count = 0;
        }
        if (count > 1000) {
            count = 1000;
        }
        tag.m_128405_(K_PARTICLE_COUNT, count);

        // The lower bound is 1, so the interval is never zero or negative after validation.
        int interval = tag.m_128451_(K_PARTICLE_INTERVAL);
        if (interval < 1) {
            interval = 1;
        }
        if (interval > 40) {
            interval = 40;
        }
        tag.m_128405_(K_PARTICLE_INTERVAL, interval);

        // The horizontal spread is clamped here, after its unclamped value may already have been
        // copied into the vertical spread.
        int spreadCm = tag.m_128451_(K_PARTICLE_SPREAD_CM);
        if (spreadCm < 0) {
            spreadCm = 0;
        }
        if (spreadCm > 400) {
            spreadCm = 400;
        }
        tag.m_128405_(K_PARTICLE_SPREAD_CM, spreadCm);

        int speedCm = tag.m_128451_(K_PARTICLE_SPEED_CM);
        if (speedCm < 0) {
            speedCm = 0;
        }
        if (speedCm > 60) {
            speedCm = 60;
        }
        tag.m_128405_(K_PARTICLE_SPEED_CM, speedCm);

        // Symmetric bound of ±400 cm (±4 blocks); it is the only particle field kept signed.
        int yOffCm = tag.m_128451_(K_PARTICLE_Y_OFFSET_CM);
        if (yOffCm < -400) {
            yOffCm = -400;
        }
        if (yOffCm > 400) {
            yOffCm = 400;
        }
        tag.m_128405_(K_PARTICLE_Y_OFFSET_CM, yOffCm);

        int spreadJ = tag.m_128451_(K_PARTICLE_SPREAD_JITTER_CM);
        if (spreadJ < 0) {
            spreadJ = 0;
        }
        if (spreadJ > 200) {
            spreadJ = 200;
        }
        tag.m_128405_(K_PARTICLE_SPREAD_JITTER_CM, spreadJ);

        int speedJ = tag.m_128451_(K_PARTICLE_SPEED_JITTER_CM);
        if (speedJ < 0) {
            speedJ = 0;
        }
        if (speedJ > 40) {
            speedJ = 40;
        }
        tag.m_128405_(K_PARTICLE_SPEED_JITTER_CM, speedJ);

        int vSpread = tag.m_128451_(K_PARTICLE_VERTICAL_SPREAD_CM);
        if (vSpread < 0) {
            vSpread = 0;
        }
        if (vSpread > 400) {
            vSpread = 400;
        }
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_CM, vSpread);

        int vSpreadJ = tag.m_128451_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM);
        if (vSpreadJ < 0) {
            vSpreadJ = 0;
        }
        if (vSpreadJ > 200) {
            vSpreadJ = 200;
        }
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM, vSpreadJ);

        // Centre bias is clamped to 0..400 cm and its jitter to 0..200 cm.
        int bias = tag.m_128451_(K_PARTICLE_CENTER_BIAS_CM);
        if (bias < 0) bias = 0;
        if (bias > 400) bias = 400;
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_CM, bias);

        int biasJ = tag.m_128451_(K_PARTICLE_CENTER_BIAS_JITTER_CM);
        if (biasJ < 0) biasJ = 0;
        if (biasJ > 200) biasJ = 200;
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_JITTER_CM, biasJ);

        // Rising speed is clamped to 0..60 cm and drift to 0..40 cm.
        int riseUp = tag.m_128451_(K_RISE_UP_SPEED_CM);
        if (riseUp < 0) riseUp = 0;
        if (riseUp > 60) riseUp = 60;
        tag.m_128405_(K_RISE_UP_SPEED_CM, riseUp);

        int riseDrift = tag.m_128451_(K_RISE_DRIFT_CM);
        if (riseDrift < 0) riseDrift = 0;
        if (riseDrift > 40) riseDrift = 40;
        tag.m_128405_(K_RISE_DRIFT_CM, riseDrift);

        // Both lifetimes are clamped to 5..200 first and then ordered. Example: min 50 and max 10
        // are swapped to 10 and 50. Min 300 and max 2 are first clamped to 200 and 5, then swapped
        // to 5 and 200.
        int lifeMin = tag.m_128451_(K_RISE_LIFETIME_MIN_TICKS);
        int lifeMax = tag.m_128451_(K_RISE_LIFETIME_MAX_TICKS);
        if (lifeMin < 5) lifeMin = 5;
        if (lifeMin > 200) lifeMin = 200;
        if (lifeMax < 5) lifeMax = 5;
        if (lifeMax > 200) lifeMax = 200;
        if (lifeMax < lifeMin) {
            int tmp = lifeMax;
            lifeMax = lifeMin;
            lifeMin = tmp;
        }
        tag.m_128405_(K_RISE_LIFETIME_MIN_TICKS, lifeMin);
        tag.m_128405_(K_RISE_LIFETIME_MAX_TICKS, lifeMax);

        // Mode, height mode and type are each forced to 0 or 1 in the same way.
        int pMode = tag.m_128451_(K_PRECIP_MODE);
        if (pMode < 0) {
            pMode = 0;
        }
        if (pMode > 1) {
            pMode = 1;
        }
        tag.m_128405_(K_PRECIP_MODE, pMode);

        int pHeightMode = tag.m_128451_(K_PRECIP_HEIGHT_MODE);
        if (pHeightMode < 0) {
            pHeightMode = 0;
        }
        if (pHeightMode > 1) {
            pHeightMode = 1;
        }
        tag.m_128405_(K_PRECIP_HEIGHT_MODE, pHeightMode);

        int pType = tag.m_128451_(K_PRECIP_TYPE);
        if (pType < 0) {
            pType = 0;
        }
        if (pType > 1) {
            pType = 1;
        }
        tag.m_128405_(K_PRECIP_TYPE, pType);

        // Precipitation colour is masked to 24 bits like the other colours.
        int pRgb24 = tag.m_128451_(K_PRECIP_COLOR_RGB24) & 0x00FFFFFF;
        tag.m_128405_(K_PRECIP_COLOR_RGB24, pRgb24);

        // Density is clamped to 0..200, interval to 1..40, spread to 0..6400 cm, fall speed to
        // 0..200 cm and drift to 0..80 cm.
        int pDensity = tag.m_128451_(K_PRECIP_DENSITY);
        if (pDensity < 0) {
            pDensity = 0;
        }
        if (pDensity > 200) {
            pDensity = 200;
        }
        tag.m_128405_(K_PRECIP_DENSITY, pDensity);

        int pInterval = tag.m_128451_(K_PRECIP_INTERVAL);
        if (pInterval < 1) {
            pInterval = 1;
        }
        if (pInterval > 40) {
            pInterval = 40;
        }
        tag.m_128405_(K_PRECIP_INTERVAL, pInterval);

        int pSpreadCm = tag.m_128451_(K_PRECIP_SPREAD_CM);
        if (pSpreadCm < 0) {
            pSpreadCm = 0;
        }
        if (pSpreadCm > 6400) {
            pSpreadCm = 6400;
        }
        tag.m_128405_(K_PRECIP_SPREAD_CM, pSpreadCm);

        int pFallSpeedCm = tag.m_128451_(K_PRECIP_FALL_SPEED_CM);
        if (pFallSpeedCm < 0) {
            pFallSpeedCm = 0;
        }
        if (pFallSpeedCm > 200) {
            pFallSpeedCm = 200;
        }
        tag.m_128405_(K_PRECIP_FALL_SPEED_CM, pFallSpeedCm);

        int pDriftCm = tag.m_128451_(K_PRECIP_DRIFT_CM);
        if (pDriftCm < 0) {
            pDriftCm = 0;
        }
        if (pDriftCm > 80) {
            pDriftCm = 80;
        }
        tag.m_128405_(K_PRECIP_DRIFT_CM, pDriftCm);
        // Returns the same tag it was given, now complete and in range.
        return tag;
    }

    /**
     * Each getter repairs the whole tag before reading, so one read costs a full pass over every
     * key and may write to the caller's tag.
     */
    public static boolean isEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_ENABLED);
    }

    public static boolean fogEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_FOG);
    }

    public static boolean overlayEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_OVERLAY);
    }

    public static boolean skyTintEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_SKY_TINT);
    }

    /**
     * Already limited to 0..100 by ensureValid.
     */
    public static int skyTintStrength0to100(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_SKY_TINT_STRENGTH);
    }

    /**
     * Integer percent divided by 100 gives a 0..1 float; 60 gives 0.6f and 100 gives 1.0f.
     */
    public static float skyTintStrength01(CompoundTag tag) {
        return skyTintStrength0to100(tag) / 100.0f;
    }

    public static boolean skyTintGradient(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_SKY_TINT_GRADIENT);
    }

    public static boolean skyTintUseRealmColor(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_SKY_TINT_USE_REALM_COLOR);
    }

    /**
     * The result is always within 0..0xFFFFFF.
     */
    public static int skyTintColorRgb24(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_SKY_TINT_COLOR_RGB24) & 0x00FFFFFF;
    }

    public static boolean rangeVisualEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_RANGE_VISUAL);
    }

    public static int rangeVisualStrength0to100(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RANGE_VISUAL_STRENGTH);
    }

    /**
     * Always within 2..256.
     */
    public static int rangeVisualHeightBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RANGE_VISUAL_HEIGHT_BLOCKS);
    }

    public static boolean rangeVisualUseRealmColor(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_RANGE_VISUAL_USE_REALM_COLOR);
    }

    /**
     * Same percent-to-fraction conversion as skyTintStrength01.
     */
    public static float rangeVisualStrength01(CompoundTag tag) {
        return rangeVisualStrength0to100(tag) / 100.0f;
    }

    public static boolean particlesEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_PARTICLES);
    }

    public static int strength0to100(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_STRENGTH);
    }

    public static float strength01(CompoundTag tag) {
        return strength0to100(tag) / 100.0f;
    }

    /**
     * Always within 1..400 ticks.
     */
    public static int rampUpTicks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RAMP_UP_TICKS);
    }

    public static int rampDownTicks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RAMP_DOWN_TICKS);
    }

    /**
     * The stored string is non-blank after ensureValid. If m_135820_ still gives null for it, the
     * end_rod identifier is returned instead, so this method never returns null.
     */
    public static ResourceLocation particleId(CompoundTag tag) {
        String rawId = ensureValid(tag).m_128461_(K_PARTICLE_ID);
        ResourceLocation id = ResourceLocation.m_135820_(rawId);
        return id == null ? new ResourceLocation("minecraft", "end_rod") : id;
    }

    /**
     * Always 0 or 1.
     */
    public static int particleMode(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_MODE);
    }

    public static int particleColorRgb24(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_COLOR_RGB24) & 0x00FFFFFF;
    }

    /**
     * Hundredths to a factor; 100 gives 1.0 and the range is 0.1..4.0.
     */
    public static float particleDustScale(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_DUST_SCALE_100) / 100.0f;
    }

    public static int particleDustScale100(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_DUST_SCALE_100);
    }

    /**
     * Count is always within 0..1000, and the interval below within 1..40.
     */
    public static int particleCount(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_COUNT);
    }

    public static int particleInterval(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_INTERVAL);
    }

    public static int particleSpreadCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPREAD_CM);
    }

    public static int particleSpeedCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPEED_CM);
    }

    /**
     * May be negative, down to -400.
     */
    public static int particleYOffsetCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_Y_OFFSET_CM);
    }

    public static int particleSpreadJitterCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPREAD_JITTER_CM);
    }

    public static int particleSpeedJitterCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPEED_JITTER_CM);
    }

    public static int particleVerticalSpreadCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_VERTICAL_SPREAD_CM);
    }

    public static int particleVerticalSpreadJitterCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM);
    }

    public static int particleCenterBiasCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_CENTER_BIAS_CM);
    }

    public static int particleCenterBiasJitterCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_CENTER_BIAS_JITTER_CM);
    }

    public static int riseUpSpeedCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RISE_UP_SPEED_CM);
    }

    /**
     * Centimetres to blocks; the default 6 gives 0.06.
     */
    public static double riseUpSpeedBlocks(CompoundTag tag) {
        return riseUpSpeedCm(tag) / 100.0;
    }

    public static int riseDriftCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RISE_DRIFT_CM);
    }

    /**
     * The default 2 gives 0.02 blocks.
     */
    public static double riseDriftBlocks(CompoundTag tag) {
        return riseDriftCm(tag) / 100.0;
    }

    /**
     * After validation, this min is never greater than riseLifetimeMaxTicks.
     */
    public static int riseLifetimeMinTicks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RISE_LIFETIME_MIN_TICKS);
    }

    public static int riseLifetimeMaxTicks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_RISE_LIFETIME_MAX_TICKS);
    }

    public static boolean precipitationEnabled(CompoundTag tag) {
        return ensureValid(tag).m_128471_(K_PRECIP_ENABLED);
    }

    /**
     * Mode, height mode and type getters each return 0 or 1.
     */
    public static int precipitationMode(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_MODE);
    }

    public static int precipitationHeightMode(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_HEIGHT_MODE);
    }

    public static int precipitationType(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_TYPE);
    }

    public static int precipitationColorRgb24(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_COLOR_RGB24) & 0x00FFFFFF;
    }

    public static int precipitationDensity(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_DENSITY);
    }

    public static int precipitationInterval(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_INTERVAL);
    }

    public static int precipitationSpreadCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_SPREAD_CM);
    }

    /**
     * Example: the default 1400 gives 14.0 blocks, and the upper bound 6400 gives 64.0.
     */
    public static double precipitationSpreadBlocks(CompoundTag tag) {
        return precipitationSpreadCm(tag) / 100.0;
    }

    public static int precipitationFallSpeedCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_FALL_SPEED_CM);
    }

    public static double precipitationFallSpeedBlocks(CompoundTag tag) {
        return precipitationFallSpeedCm(tag) / 100.0;
    }

    public static int precipitationDriftCm(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PRECIP_DRIFT_CM);
    }

    public static double precipitationDriftBlocks(CompoundTag tag) {
        return precipitationDriftCm(tag) / 100.0;
    }

    // Convenience converters from stored centimetres to blocks
    public static double particleSpreadBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPREAD_CM) / 100.0;
    }

    public static double particleSpeedBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPEED_CM) / 100.0;
    }

    /**
     * Range -4.0..4.0 blocks after validation.
     */
    public static double particleYOffsetBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_Y_OFFSET_CM) / 100.0;
    }

    public static double particleSpreadJitterBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPREAD_JITTER_CM) / 100.0;
    }

    public static double particleSpeedJitterBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_SPEED_JITTER_CM) / 100.0;
    }

    public static double particleVerticalSpreadBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_VERTICAL_SPREAD_CM) / 100.0;
    }

    public static double particleVerticalSpreadJitterBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM) / 100.0;
    }

    /**
     * Range 0..4.0 blocks; the jitter below is 0..2.0.
     */
    public static double particleCenterBiasBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_CENTER_BIAS_CM) / 100.0;
    }

    public static double particleCenterBiasJitterBlocks(CompoundTag tag) {
        return ensureValid(tag).m_128451_(K_PARTICLE_CENTER_BIAS_JITTER_CM) / 100.0;
    }

    /**
     * Apply config fields onto an existing module tag.
     * The tag will be normalized/clamped by ensureValid.
     */
    public static void apply(
            CompoundTag tag,
            boolean enabled,
            boolean fog,
            boolean overlay,
            boolean skyTint,
            boolean particles,
            int strength0to100,
            int skyTintStrength0to100,
            boolean skyTintGradient,
            boolean skyTintUseRealmColor,
            int skyTintColorRgb24,
            boolean rangeVisual,
            int rangeVisualStrength0to100,
            int rangeVisualHeightBlocks,
            boolean rangeVisualUseRealmColor,
            int rampUpTicks,
            int rampDownTicks,
            ResourceLocation particleId,
            int particleCount,
            int particleInterval,
            int particleSpreadCm,
            int particleSpeedCm,
            int particleYOffsetCm,
            int particleSpreadJitterCm,
            int particleSpeedJitterCm,
            int particleVerticalSpreadCm,
            int particleVerticalSpreadJitterCm,
            int particleCenterBiasCm,
            int particleCenterBiasJitterCm,
            int riseUpSpeedCm,
            int riseDriftCm,
            int riseLifetimeMinTicks,
            int riseLifetimeMaxTicks
            ,
            boolean precipitationEnabled,
            int precipitationMode,
            int precipitationHeightMode,
            int precipitationType,
            int precipitationColorRgb24,
            int precipitationDensity,
            int precipitationInterval,
            int precipitationSpreadCm,
            int precipitationFallSpeedCm,
            int precipitationDriftCm
    ) {
        // Delegates to the longer overload with particle mode 0, colour 0xFFFFFF and dust scale
        // 100. Calling this form therefore resets any mode, colour or scale already stored in the
        // tag to those values, rather than keeping them.
        apply(
                tag,
                enabled,
                fog,
                overlay,
                skyTint,
                particles,
                strength0to100,
                skyTintStrength0to100,
                skyTintGradient,
                skyTintUseRealmColor,
                skyTintColorRgb24,
                rangeVisual,
                rangeVisualStrength0to100,
                rangeVisualHeightBlocks,
                rangeVisualUseRealmColor,
                rampUpTicks,
                rampDownTicks,
                particleId,
                0,
                0xFFFFFF,
                100,
                particleCount,
                particleInterval,
                particleSpreadCm,
                particleSpeedCm,
                particleYOffsetCm,
                particleSpreadJitterCm,
                particleSpeedJitterCm,
                particleVerticalSpreadCm,
                particleVerticalSpreadJitterCm,
                particleCenterBiasCm,
                particleCenterBiasJitterCm,
                riseUpSpeedCm,
                riseDriftCm,
                riseLifetimeMinTicks,
                riseLifetimeMaxTicks,
                precipitationEnabled,
                precipitationMode,
                precipitationHeightMode,
                precipitationType,
                precipitationColorRgb24,
                precipitationDensity,
                precipitationInterval,
                precipitationSpreadCm,
                precipitationFallSpeedCm,
                precipitationDriftCm
        );
    }

    /**
     * Apply config fields onto an existing module tag, including mode/color/scale.
     * The tag will be normalized/clamped by ensureValid.
     */
    public static void apply(
            CompoundTag tag,
            boolean enabled,
            boolean fog,
            boolean overlay,
            boolean skyTint,
            boolean particles,
            int strength0to100,
            int skyTintStrength0to100,
            boolean skyTintGradient,
            boolean skyTintUseRealmColor,
            int skyTintColorRgb24,
            boolean rangeVisual,
            int rangeVisualStrength0to100,
            int rangeVisualHeightBlocks,
            boolean rangeVisualUseRealmColor,
            int rampUpTicks,
            int rampDownTicks,
            ResourceLocation particleId,
            int particleMode,
            int particleColorRgb24,
            int particleDustScale100,
            int particleCount,
            int particleInterval,
            int particleSpreadCm,
            int particleSpeedCm,
            int particleYOffsetCm,
            int particleSpreadJitterCm,
            int particleSpeedJitterCm,
            int particleVerticalSpreadCm,
            int particleVerticalSpreadJitterCm,
            int particleCenterBiasCm,
            int particleCenterBiasJitterCm,
            int riseUpSpeedCm,
            int riseDriftCm,
            int riseLifetimeMinTicks,
            int riseLifetimeMaxTicks
            ,
            boolean precipitationEnabled,
            int precipitationMode,
            int precipitationHeightMode,
            int precipitationType,
            int precipitationColorRgb24,
            int precipitationDensity,
            int precipitationInterval,
            int precipitationSpreadCm,
            int precipitationFallSpeedCm,
            int precipitationDriftCm
    ) {
        // Overwrites every settings key of this class with the arguments; keys this class does not
        // use are not touched. Only a few values are clamped inline, and most are written as given
        // and corrected by the final ensureValid.
        tag.m_128379_(K_ENABLED, enabled);
        tag.m_128379_(K_FOG, fog);
        tag.m_128379_(K_OVERLAY, overlay);
        tag.m_128379_(K_SKY_TINT, skyTint);
        tag.m_128379_(K_PARTICLES, particles);
        tag.m_128379_(K_RANGE_VISUAL, rangeVisual);
        // Range strength and curtain height are clamped before writing. ensureValid would clamp
        // them to the same bounds anyway.
        if (rangeVisualStrength0to100 < 0) rangeVisualStrength0to100 = 0;
        if (rangeVisualStrength0to100 > 100) rangeVisualStrength0to100 = 100;
        tag.m_128405_(K_RANGE_VISUAL_STRENGTH, rangeVisualStrength0to100);
        if (rangeVisualHeightBlocks < MIN_RANGE_VISUAL_HEIGHT_BLOCKS) rangeVisualHeightBlocks = MIN_RANGE_VISUAL_HEIGHT_BLOCKS;
        if (rangeVisualHeightBlocks > MAX_RANGE_VISUAL_HEIGHT_BLOCKS) rangeVisualHeightBlocks = MAX_RANGE_VISUAL_HEIGHT_BLOCKS;
        tag.m_128405_(K_RANGE_VISUAL_HEIGHT_BLOCKS, rangeVisualHeightBlocks);
        tag.m_128379_(K_RANGE_VISUAL_USE_REALM_COLOR, rangeVisualUseRealmColor);
        // Strength and sky strength are clamped to 0..100 here as well.
        if (strength0to100 < 0) {
            strength0to100 = 0;
        }
        if (strength0to100 > 100) {
            strength0to100 = 100;
        }
        tag.m_128405_(K_STRENGTH, strength0to100);

        if (skyTintStrength0to100 < 0) {
            skyTintStrength0to100 = 0;
        }
        if (skyTintStrength0to100 > 100) {
            skyTintStrength0to100 = 100;
        }
        tag.m_128405_(K_SKY_TINT_STRENGTH, skyTintStrength0to100);
        tag.m_128379_(K_SKY_TINT_GRADIENT, skyTintGradient);
        tag.m_128379_(K_SKY_TINT_USE_REALM_COLOR, skyTintUseRealmColor);
        // Sky colour is masked at write time; the particle and precipitation colours below are
        // masked only by ensureValid.
        tag.m_128405_(K_SKY_TINT_COLOR_RGB24, skyTintColorRgb24 & 0x00FFFFFF);
        // Written raw. A ramp of 0 is stored as 0 at first and becomes 1 in the final ensureValid
        // call.
        tag.m_128405_(K_RAMP_UP_TICKS, rampUpTicks);
        tag.m_128405_(K_RAMP_DOWN_TICKS, rampDownTicks);
        // A null identifier is stored as minecraft:end_rod; otherwise its string form is stored.
        tag.m_128359_(K_PARTICLE_ID, particleId == null ? "minecraft:end_rod" : particleId.toString());
        // Written unchecked. For example, mode 3 becomes 1, a colour with alpha bits loses them,
        // and scale 0 becomes 10 in the final pass.
        tag.m_128405_(K_PARTICLE_MODE, particleMode);
        tag.m_128405_(K_PARTICLE_COLOR_RGB24, particleColorRgb24);
        tag.m_128405_(K_PARTICLE_DUST_SCALE_100, particleDustScale100);
        tag.m_128405_(K_PARTICLE_COUNT, particleCount);
        tag.m_128405_(K_PARTICLE_INTERVAL, particleInterval);
        tag.m_128405_(K_PARTICLE_SPREAD_CM, particleSpreadCm);
        tag.m_128405_(K_PARTICLE_SPEED_CM, particleSpeedCm);
        tag.m_128405_(K_PARTICLE_Y_OFFSET_CM, particleYOffsetCm);
        tag.m_128405_(K_PARTICLE_SPREAD_JITTER_CM, particleSpreadJitterCm);
        tag.m_128405_(K_PARTICLE_SPEED_JITTER_CM, particleSpeedJitterCm);
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_CM, particleVerticalSpreadCm);
        tag.m_128405_(K_PARTICLE_VERTICAL_SPREAD_JITTER_CM, particleVerticalSpreadJitterCm);
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_CM, particleCenterBiasCm);
        tag.m_128405_(K_PARTICLE_CENTER_BIAS_JITTER_CM, particleCenterBiasJitterCm);
        tag.m_128405_(K_RISE_UP_SPEED_CM, riseUpSpeedCm);
        tag.m_128405_(K_RISE_DRIFT_CM, riseDriftCm);
        // An inverted lifetime pair is stored as given here and swapped into order by ensureValid.
        tag.m_128405_(K_RISE_LIFETIME_MIN_TICKS, riseLifetimeMinTicks);
        tag.m_128405_(K_RISE_LIFETIME_MAX_TICKS, riseLifetimeMaxTicks);
        tag.m_128379_(K_PRECIP_ENABLED, precipitationEnabled);
        tag.m_128405_(K_PRECIP_MODE, precipitationMode);
        tag.m_128405_(K_PRECIP_HEIGHT_MODE, precipitationHeightMode);
        tag.m_128405_(K_PRECIP_TYPE, precipitationType);
        // The precipitation colour, like the counts and distances after it, is written raw and
        // bounded by ensureValid.
        tag.m_128405_(K_PRECIP_COLOR_RGB24, precipitationColorRgb24);
        tag.m_128405_(K_PRECIP_DENSITY, precipitationDensity);
        tag.m_128405_(K_PRECIP_INTERVAL, precipitationInterval);
        tag.m_128405_(K_PRECIP_SPREAD_CM, precipitationSpreadCm);
        tag.m_128405_(K_PRECIP_FALL_SPEED_CM, precipitationFallSpeedCm);
        tag.m_128405_(K_PRECIP_DRIFT_CM, precipitationDriftCm);
        // Every key is present by now, so this pass only clamps and masks. Its return value is
        // unused because the tag is changed in place.
        ensureValid(tag);
    }
}
