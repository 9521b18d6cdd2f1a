/*
 * Holds one realm's settings and converts them to and from a CompoundTag. The settings are area
 * shape and radii, an optional Y band, priority, BGM track or playlist with volume, colour, an
 * optional disguise block state and free-form module data. The constructors and setters keep
 * several rules: radii stay within 0..MAX_RADIUS, minY is at most maxY, volume stays within
 * 0..100, and null shape or mode falls back to CIRCLE or SINGLE. For CIRCLE the box radii follow
 * radius; for BOX radius is at least both box radii. toTag writes every field, and fromTag reads
 * them with defaults for missing keys before passing them through the main constructor, so a
 * loaded realm obeys the same rules.
 */
package com.example.examplemod.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class RealmDefinition {

    /**
     * Upper bound applied by clampRadius to radius, radiusX and radiusZ.
     */
    public static final int MAX_RADIUS = 300;
    /**
     * Used by createNew, and by fromTag when the tag has no int "bgmVolume".
     */
    public static final int DEFAULT_BGM_VOLUME_0_TO_100 = 80;

    public enum Shape {
        CIRCLE("circle"),
        BOX("box");

        private final String id;

        Shape(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Trims and lower-cases before matching, so " BOX " gives BOX; null or any other text
         * gives CIRCLE.
         */
        public static Shape fromId(String raw) {
            if (raw == null) return CIRCLE;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "box" -> BOX;
                default -> CIRCLE;
            };
        }
    }

    public enum BgmMode {
        /**
         * The label is returned by toString, while id() gives the lower-case form that toTag
         * writes and fromId reads back.
         */
        SINGLE("Single"),
        PLAYLIST("Playlist");

        private final String label;

        BgmMode(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }

        public static BgmMode fromId(String raw) {
            if (raw == null) return SINGLE;
            return switch (raw.trim().toLowerCase(Locale.ROOT)) {
                case "playlist" -> PLAYLIST;
                default -> SINGLE;
            };
        }

        public String id() {
            return this == PLAYLIST ? "playlist" : "single";
        }
    }

    /**
     * The track must be non-null; loop is kept per entry alongside the track.
     */
    public static final class BgmPlaylistEntry {
        private final ResourceLocation track;
        private final boolean loop;

        public BgmPlaylistEntry(ResourceLocation track, boolean loop) {
            this.track = Objects.requireNonNull(track, "track");
            this.loop = loop;
        }

        public ResourceLocation track() {
            return track;
        }

        public boolean loop() {
            return loop;
        }
    }

    /**
     * id is final and required. Every other non-null field can be replaced through a setter, but
     * the setters reject null or map it to a default.
     */
    private final UUID id;
    private UUID owner;
    private ResourceKey<Level> dimension;
    private BlockPos center;
    private int radius;
    private Shape shape;
    private int radiusX;
    private int radiusZ;
    private boolean yRangeEnabled;
    private int minY;
    private int maxY;
    private int priority;
    private ResourceLocation bgmTrack;
    private int bgmVolume0to100;
    private BgmMode bgmMode;
    /**
     * Final and owned by this object: setBgmPlaylist changes its contents in place, and
     * bgmPlaylist() returns an unmodifiable view of it.
     */
    private final List<BgmPlaylistEntry> bgmPlaylist;
    private boolean enabled;
    private RealmColor color;
    @Nullable
    private BlockState disguiseState;
    private CompoundTag modules;

    public RealmDefinition(
            UUID id,
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos center,
            int radius,
            Shape shape,
            int radiusX,
            int radiusZ,
            boolean yRangeEnabled,
            int minY,
            int maxY,
            int priority,
            ResourceLocation bgmTrack,
            int bgmVolume0to100,
            BgmMode bgmMode,
            List<BgmPlaylistEntry> bgmPlaylist,
            boolean enabled,
            RealmColor color,
            @Nullable BlockState disguiseState,
            CompoundTag modules
    ) {
        this.id = Objects.requireNonNull(id, "id");
        this.owner = Objects.requireNonNull(owner, "owner");
        this.dimension = Objects.requireNonNull(dimension, "dimension");
        this.center = Objects.requireNonNull(center, "center");
        // Radii are clamped before syncRadiiAfterShapeChange, so the sync compares clamped values:
        // radius 500 becomes 300, and -5 becomes 0.
        this.radius = clampRadius(radius);
        this.shape = Objects.requireNonNullElse(shape, Shape.CIRCLE);
        this.radiusX = clampRadius(radiusX);
        this.radiusZ = clampRadius(radiusZ);
        syncRadiiAfterShapeChange();
        this.yRangeEnabled = yRangeEnabled;
        // A reversed pair is swapped, so minY 64 and maxY 10 are stored as 10 and 64. The swap
        // happens whether or not yRangeEnabled is set.
        if (minY > maxY) {
            int tmp = minY;
            minY = maxY;
            maxY = tmp;
        }
        this.minY = minY;
        this.maxY = maxY;
        this.priority = priority;
        this.bgmTrack = Objects.requireNonNull(bgmTrack, "bgmTrack");
        this.bgmVolume0to100 = Mth.m_14045_(bgmVolume0to100, 0, 100);
        this.bgmMode = Objects.requireNonNullElse(bgmMode, BgmMode.SINGLE);
        // The caller's list is copied into a new ArrayList, so later changes to that list do not
        // change the realm; null gives an empty playlist.
        this.bgmPlaylist = new ArrayList<>(Objects.requireNonNullElseGet(bgmPlaylist, List::of));
        this.enabled = enabled;
        this.color = Objects.requireNonNull(color, "color");
        this.disguiseState = disguiseState;
        this.modules = Objects.requireNonNullElseGet(modules, CompoundTag::new);
    }

    public RealmDefinition(
            UUID id,
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos center,
            int radius,
            boolean yRangeEnabled,
            int minY,
            int maxY,
            int priority,
            ResourceLocation bgmTrack,
            int bgmVolume0to100,
            BgmMode bgmMode,
            List<BgmPlaylistEntry> bgmPlaylist,
            boolean enabled,
            RealmColor color,
            @Nullable BlockState disguiseState,
            CompoundTag modules
    ) {
        // Builds a CIRCLE whose box radii both equal radius.
        this(id, owner, dimension, center, radius, Shape.CIRCLE, radius, radius, yRangeEnabled, minY, maxY, priority,
                bgmTrack, bgmVolume0to100, bgmMode, bgmPlaylist, enabled, color, disguiseState, modules);
    }

    public static RealmDefinition createNew(
            UUID owner,
            ResourceKey<Level> dimension,
            BlockPos center,
            int radius,
            int priority,
            ResourceLocation bgmTrack
    ) {
        // Defaults: a random id, a circle, the Y range off at 0..0, volume 80, SINGLE mode with no
        // playlist, enabled, white colour from 0xFF per channel, no disguise and empty module
        // data.
        return new RealmDefinition(
                UUID.randomUUID(),
                owner,
                dimension,
                center,
                radius,
                Shape.CIRCLE,
                radius,
                radius,
                false,
                0,
                0,
                priority,
                bgmTrack,
                DEFAULT_BGM_VOLUME_0_TO_100,
                BgmMode.SINGLE,
                List.of(),
                true,
                new RealmColor(0xFF, 0xFF, 0xFF),
                null,
                new CompoundTag()
        );
    }

    /**
     * For example, -3 gives 0, 120 stays 120 and 999 gives MAX_RADIUS.
     */
    private static int clampRadius(int radius) {
        if (radius < 0) return 0;
        return Math.min(radius, MAX_RADIUS);
    }

    public UUID id() {
        return id;
    }

    public UUID owner() {
        return owner;
    }

    public void setOwner(UUID owner) {
        this.owner = Objects.requireNonNull(owner, "owner");
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public void setDimension(ResourceKey<Level> dimension) {
        this.dimension = Objects.requireNonNull(dimension, "dimension");
    }

    public BlockPos center() {
        return center;
    }

    public void setCenter(BlockPos center) {
        this.center = Objects.requireNonNull(center, "center");
    }

    public int radius() {
        return radius;
    }

    /**
     * For BOX the clamped value cannot drop below the box radii. With radiusX 40 and radiusZ 20,
     * setRadius(10) leaves radius at 40.
     */
    public void setRadius(int radius) {
        this.radius = clampRadius(radius);
        if (this.shape == Shape.CIRCLE) {
            this.radiusX = this.radius;
            this.radiusZ = this.radius;
        } else {
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        }
    }

    public Shape shape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = Objects.requireNonNullElse(shape, Shape.CIRCLE);
        syncRadiiAfterShapeChange();
    }

    /**
     * For CIRCLE this returns radius and ignores the stored radiusX; radiusZ() does the same.
     */
    public int radiusX() {
        return this.shape == Shape.BOX ? this.radiusX : this.radius;
    }

    public int radiusZ() {
        return this.shape == Shape.BOX ? this.radiusZ : this.radius;
    }

    /**
     * In CIRCLE mode the radius grows to the largest value and both box radii are set to it. From
     * radius 10, setBoxRadii(30, 5) gives radius 30 and box radii 30, 30. In BOX mode radius only
     * grows: with radius 40, setBoxRadii(10, 10) keeps radius 40.
     */
    public void setBoxRadii(int radiusX, int radiusZ) {
        this.radiusX = clampRadius(radiusX);
        this.radiusZ = clampRadius(radiusZ);
        if (this.shape == Shape.BOX) {
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        } else {
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
            this.radiusX = this.radius;
            this.radiusZ = this.radius;
        }
    }

    /**
     * For BOX this uses only the box radii, so it can be smaller than radius; for CIRCLE it is
     * radius.
     */
    public int maxHorizontalRadius() {
        if (this.shape == Shape.BOX) {
            return Math.max(this.radiusX, this.radiusZ);
        }
        return this.radius;
    }

    /**
     * Called from the constructor and setShape. For BOX, if both box radii are zero, they take
     * radius, so switching a radius-15 circle with zeroed box radii gives a 15 by 15 box. Then
     * radius is raised to the larger box radius: radiusX 40 and radiusZ 20 give radius 40.
     */
    private void syncRadiiAfterShapeChange() {
        if (this.shape == Shape.CIRCLE) {
            this.radiusX = this.radius;
            this.radiusZ = this.radius;
        } else {
            if (this.radiusX <= 0 && this.radiusZ <= 0) {
                this.radiusX = this.radius;
                this.radiusZ = this.radius;
            }
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        }
    }

    public boolean yRangeEnabled() {
        return yRangeEnabled;
    }

    public int minY() {
        return minY;
    }

    public int maxY() {
        return maxY;
    }

    /**
     * Orders the pair as the constructor does, so setYRange(true, 100, 20) stores 20..100.
     */
    public void setYRange(boolean enabled, int minY, int maxY) {
        this.yRangeEnabled = enabled;
        if (minY > maxY) {
            int tmp = minY;
            minY = maxY;
            maxY = tmp;
        }
        this.minY = minY;
        this.maxY = maxY;
    }

    public int priority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public ResourceLocation bgmTrack() {
        return bgmTrack;
    }

    public void setBgmTrack(ResourceLocation bgmTrack) {
        this.bgmTrack = Objects.requireNonNull(bgmTrack, "bgmTrack");
    }

    public int bgmVolume0to100() {
        return bgmVolume0to100;
    }

    /**
     * Clamps the stored value again and scales it, so 80 becomes 0.8f and 100 becomes 1.0f.
     */
    public float bgmVolume01() {
        return Mth.m_14045_(bgmVolume0to100, 0, 100) / 100.0f;
    }

    public void setBgmVolume0to100(int bgmVolume0to100) {
        this.bgmVolume0to100 = Mth.m_14045_(bgmVolume0to100, 0, 100);
    }

    public BgmMode bgmMode() {
        return bgmMode;
    }

    public void setBgmMode(BgmMode bgmMode) {
        this.bgmMode = Objects.requireNonNullElse(bgmMode, BgmMode.SINGLE);
    }

    public List<BgmPlaylistEntry> bgmPlaylist() {
        return Collections.unmodifiableList(bgmPlaylist);
    }

    /**
     * Null clears the playlist. Entries are added as given, and toTag later skips any null entry.
     */
    public void setBgmPlaylist(List<BgmPlaylistEntry> entries) {
        this.bgmPlaylist.clear();
        if (entries != null) {
            this.bgmPlaylist.addAll(entries);
        }
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public RealmColor color() {
        return color;
    }

    public void setColor(RealmColor color) {
        this.color = Objects.requireNonNull(color, "color");
    }

    @Nullable
    public BlockState disguiseState() {
        return disguiseState;
    }

    public void setDisguiseState(@Nullable BlockState disguiseState) {
        this.disguiseState = disguiseState;
    }

    /**
     * Returns the live tag, so changes to it change this realm and are written by the next toTag.
     */
    public CompoundTag modules() {
        return modules;
    }

    /**
     * The key is the id's string form. If that key is missing or holds something other than a
     * compound, a new empty compound is put there first, and then the compound stored under the
     * key is returned.
     */
    public CompoundTag getOrCreateModuleData(ResourceLocation moduleId) {
        Objects.requireNonNull(moduleId, "moduleId");
        String key = moduleId.toString();
        if (!modules.m_128425_(key, Tag.TAG_COMPOUND)) {
            modules.m_128365_(key, new CompoundTag());
        }
        return modules.m_128469_(key);
    }

    public CompoundTag toTag() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("id", this.id);
        tag.m_128362_("owner", this.owner);
        tag.m_128359_("dimension", this.dimension.m_135782_().toString());
        tag.m_128405_("cx", this.center.m_123341_());
        tag.m_128405_("cy", this.center.m_123342_());
        tag.m_128405_("cz", this.center.m_123343_());
        tag.m_128405_("radius", this.radius);
        // radiusX and radiusZ are written through their accessors, so a CIRCLE writes radius for
        // both.
        tag.m_128359_("shape", (this.shape != null ? this.shape.id() : Shape.CIRCLE.id()));
        tag.m_128405_("radiusX", this.radiusX());
        tag.m_128405_("radiusZ", this.radiusZ());
        tag.m_128379_("yRangeEnabled", this.yRangeEnabled);
        // minY and maxY are written even when disabled, so fromTag keeps them.
        tag.m_128405_("minY", this.minY);
        tag.m_128405_("maxY", this.maxY);
        tag.m_128405_("priority", this.priority);
        tag.m_128359_("bgmTrack", this.bgmTrack.toString());
        // Stored as "bgmVolume" (0-100).
        tag.m_128405_("bgmVolume", Mth.m_14045_(this.bgmVolume0to100, 0, 100));
        tag.m_128359_("bgmMode", this.bgmMode.id());
        ListTag playlist = new ListTag();
        // Entries that are null or have no track are left out of the list tag.
        for (BgmPlaylistEntry e : this.bgmPlaylist) {
            if (e == null || e.track() == null) continue;
            CompoundTag eTag = new CompoundTag();
            eTag.m_128359_("track", e.track().toString());
            eTag.m_128379_("loop", e.loop());
            playlist.add(eTag);
        }
        tag.m_128365_("bgmPlaylist", playlist);
        tag.m_128379_("enabled", this.enabled);
        tag.m_128405_("colorRgb24", this.color.toRgb24());
        // The "disguiseState" key is written only when a state is set; fromTag reads its absence
        // back as null.
        if (this.disguiseState != null) {
            tag.m_128365_("disguiseState", NbtUtils.m_129202_(this.disguiseState));
        }
        tag.m_128365_("modules", this.modules.m_6426_());
        return tag;
    }

    public static RealmDefinition fromTag(CompoundTag tag) {
        UUID id = tag.m_128342_("id");
        UUID owner = tag.m_128342_("owner");

        // The dimension string becomes a ResourceLocation and then a level ResourceKey. It is the
        // reverse of the location string written by toTag.
        ResourceLocation dimId = new ResourceLocation(tag.m_128461_("dimension"));
        ResourceKey<Level> dimension = ResourceKey.m_135785_(Registries.f_256858_, dimId);

        BlockPos center = new BlockPos(tag.m_128451_("cx"), tag.m_128451_("cy"), tag.m_128451_("cz"));
        int radius = tag.m_128451_("radius");
        // Each optional key is read only if it has the expected tag type. Otherwise shape falls
        // back to CIRCLE and the box radii fall back to radius.
        Shape shape = tag.m_128425_("shape", Tag.TAG_STRING) ? Shape.fromId(tag.m_128461_("shape")) : Shape.CIRCLE;
        int radiusX = tag.m_128425_("radiusX", Tag.TAG_INT) ? tag.m_128451_("radiusX") : radius;
        int radiusZ = tag.m_128425_("radiusZ", Tag.TAG_INT) ? tag.m_128451_("radiusZ") : radius;

        boolean yRangeEnabled = tag.m_128425_("yRangeEnabled", Tag.TAG_BYTE) && tag.m_128471_("yRangeEnabled");
        // Missing Y bounds default to 0. A reversed pair is swapped here, and the constructor
        // checks the order again.
        int minY = tag.m_128425_("minY", Tag.TAG_INT) ? tag.m_128451_("minY") : 0;
        int maxY = tag.m_128425_("maxY", Tag.TAG_INT) ? tag.m_128451_("maxY") : 0;
        if (minY > maxY) {
            int tmp = minY;
            minY = maxY;
            maxY = tmp;
        }

        int priority = tag.m_128451_("priority");
        ResourceLocation bgmTrack = new ResourceLocation(tag.m_128461_("bgmTrack"));
        // A stored volume is clamped to 0..100, so 150 loads as 100; a missing key gives
        // DEFAULT_BGM_VOLUME_0_TO_100.
        int bgmVolume0to100 = tag.m_128425_("bgmVolume", Tag.TAG_INT)
                ? Mth.m_14045_(tag.m_128451_("bgmVolume"), 0, 100)
                : DEFAULT_BGM_VOLUME_0_TO_100;
        BgmMode bgmMode = tag.m_128425_("bgmMode", Tag.TAG_STRING) ? BgmMode.fromId(tag.m_128461_("bgmMode")) : BgmMode.SINGLE;
        List<BgmPlaylistEntry> playlist = new ArrayList<>();
        if (tag.m_128425_("bgmPlaylist", Tag.TAG_LIST)) {
            // Entries without a string track are skipped, as are tracks whose string gives a null
            // ResourceLocation, so a bad entry drops out instead of failing the load.
            ListTag list = tag.m_128437_("bgmPlaylist", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag eTag = list.m_128728_(i);
                if (!eTag.m_128425_("track", Tag.TAG_STRING)) continue;
                ResourceLocation rl = ResourceLocation.m_135820_(eTag.m_128461_("track"));
                if (rl == null) continue;
                boolean loop = eTag.m_128425_("loop", Tag.TAG_BYTE) && eTag.m_128471_("loop");
                playlist.add(new BgmPlaylistEntry(rl, loop));
            }
        }
        boolean enabled = tag.m_128471_("enabled");
        RealmColor color = RealmColor.fromRgb24(tag.m_128451_("colorRgb24"));

        BlockState disguiseState = null;
        if (tag.m_128425_("disguiseState", Tag.TAG_COMPOUND)) {
            CompoundTag stateTag = tag.m_128469_("disguiseState");
            // The disguise state is rebuilt against the block registry lookup; without a
            // "disguiseState" compound it stays null.
            disguiseState = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), stateTag);
        }

        CompoundTag modules = tag.m_128425_("modules", Tag.TAG_COMPOUND) ? tag.m_128469_("modules") : new CompoundTag();

        // Every value goes through the main constructor, so clamping, null defaults and radius
        // syncing apply to loaded data as they do to new realms.
        return new RealmDefinition(
                id,
                owner,
                dimension,
                center,
                radius,
                shape,
                radiusX,
                radiusZ,
                yRangeEnabled,
                minY,
                maxY,
                priority,
                bgmTrack,
                bgmVolume0to100,
                bgmMode,
                playlist,
                enabled,
                color,
                disguiseState,
                modules
        );
    }
}
