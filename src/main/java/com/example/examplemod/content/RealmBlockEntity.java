/*
 * Holds one realm's settings at the block and keeps them consistent as they change. The setters
 * clamp values or substitute defaults where needed, and the radius fields follow one rule: in
 * CIRCLE both box radii equal radius, and in BOX radius is at least the larger box radius. The NBT
 * write and read methods use the same keys, and the client applies received tags through the same
 * read method that runs after a world reload.
 */
package com.example.examplemod.content;

import com.example.examplemod.realm.RealmColor;
import com.example.examplemod.realm.RealmDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class RealmBlockEntity extends BlockEntity {
    /**
     * Null until placement links the entity to a realm, and left out of the saved tag while it is
     * null.
     */
    @Nullable
    private UUID realmId;

    /**
     * Null means there is no owner, and then RealmBlock opens the menu for nobody.
     */
    @Nullable
    private UUID owner;

    /**
     * The shape defaults to CIRCLE, and setShape and the load method also fall back to CIRCLE on
     * null input or a missing tag.
     */
    private RealmDefinition.Shape shape = RealmDefinition.Shape.CIRCLE;

    // Circle radius. In BOX mode it is kept at least max(radiusX, radiusZ).
    private int radius = RealmBlock.DEFAULT_RADIUS;

    /**
     * These are the box radii. In CIRCLE they are kept equal to radius, and getRadiusX and
     * getRadiusZ return radius in that case anyway.
     */
    private int radiusX = RealmBlock.DEFAULT_RADIUS;
    private int radiusZ = RealmBlock.DEFAULT_RADIUS;

    /**
     * The Y bounds are kept ordered so that min is at most max, and they are stored even while the
     * range is disabled.
     */
    private boolean yRangeEnabled = false;
    private int minY = 0;
    private int maxY = 0;

    private int priority = 0;

    private ResourceLocation bgmTrack = RealmBlock.DEFAULT_TRACK;
    private int bgmVolume0to100 = RealmDefinition.DEFAULT_BGM_VOLUME_0_TO_100;

    private RealmDefinition.BgmMode bgmMode = RealmDefinition.BgmMode.SINGLE;
    /**
     * The list is owned here and final, so views returned by getBgmPlaylist stay attached to it.
     * setBgmPlaylist replaces its contents in place.
     */
    private final List<RealmDefinition.BgmPlaylistEntry> bgmPlaylist = new ArrayList<>();

    private boolean enabled = true;

    /**
     * White by default, and the load method also falls back to white when no color is stored.
     */
    private RealmColor color = new RealmColor(255, 255, 255);

    @Nullable
    private BlockState disguiseState;

    /**
     * The type comes from ModBlockEntities, so that registry object must already be registered
     * when a block entity is created.
     */
    public RealmBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REALM_BLOCK_ENTITY.get(), pos, state);
    }

    @Nullable
    public UUID getRealmId() {
        return realmId;
    }

    public void setRealmId(@Nullable UUID realmId) {
        this.realmId = realmId;
        m_6596_();
    }

    @Nullable
    public UUID getOwner() {
        return owner;
    }

    public void setOwner(@Nullable UUID owner) {
        this.owner = owner;
        m_6596_();
    }

    public int getRadius() {
        return radius;
    }

    /**
     * The radius is first clamped to 0..MAX_RADIUS. For example, in BOX with radiusX 10 and
     * radiusZ 20, setRadius(5) clamps to 5 and is then raised to 20. In CIRCLE the box radii
     * simply follow radius.
     */
    public void setRadius(int radius) {
        this.radius = Math.max(0, Math.min(radius, RealmDefinition.MAX_RADIUS));

        if (shape == RealmDefinition.Shape.CIRCLE) {
            this.radiusX = this.radius;
            this.radiusZ = this.radius;
        } else {
            // In BOX mode radius never drops below the larger box radius.
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        }

        m_6596_();
    }

    public RealmDefinition.Shape getShape() {
        return shape;
    }

    /**
     * Null becomes CIRCLE. Switching to BOX keeps the existing box radii unless both are zero or
     * less, in which case both take radius: a radius of 16 with radii 0 and 0 gives a 16 by 16
     * box.
     */
    public void setShape(RealmDefinition.Shape shape) {
        this.shape = shape != null ? shape : RealmDefinition.Shape.CIRCLE;

        if (this.shape == RealmDefinition.Shape.CIRCLE) {
            this.radiusX = radius;
            this.radiusZ = radius;
        } else {
            // Ensure BOX has sane radii.
            if (this.radiusX <= 0 && this.radiusZ <= 0) {
                this.radiusX = radius;
                this.radiusZ = radius;
            }
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        }

        m_6596_();
    }

    /**
     * Outside BOX the stored box radius is ignored and radius is returned, so callers always get
     * the effective extent.
     */
    public int getRadiusX() {
        return shape == RealmDefinition.Shape.BOX ? radiusX : radius;
    }

    public int getRadiusZ() {
        return shape == RealmDefinition.Shape.BOX ? radiusZ : radius;
    }

    /**
     * Both values are clamped to 0..MAX_RADIUS. For example, in CIRCLE with radius 16,
     * setBoxRadii(30, 5) raises radius to 30 and then sets both box radii to 30, so a circle can
     * only grow through this method.
     */
    public void setBoxRadii(int radiusX, int radiusZ) {
        this.radiusX = Math.max(0, Math.min(radiusX, RealmDefinition.MAX_RADIUS));
        this.radiusZ = Math.max(0, Math.min(radiusZ, RealmDefinition.MAX_RADIUS));

        // Keep radius as an upper bound of the box radii.
        if (shape == RealmDefinition.Shape.BOX) {
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
        } else {
            // In CIRCLE mode both radii follow the (possibly enlarged) radius.
            this.radius = Math.max(this.radius, Math.max(this.radiusX, this.radiusZ));
            this.radiusX = this.radius;
            this.radiusZ = this.radius;
        }

        m_6596_();
    }

    public boolean isYRangeEnabled() {
        return yRangeEnabled;
    }

    public int getMinY() {
        return minY;
    }

    public int getMaxY() {
        return maxY;
    }

    /**
     * Reversed bounds are swapped, so setYRange(true, 80, 10) stores min 10 and max 80. The flag
     * is independent of the bounds, so the bounds survive disabling.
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
        m_6596_();
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Priority is stored exactly as given, with no range check.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        m_6596_();
    }

    public ResourceLocation getBgmTrack() {
        return bgmTrack;
    }

    /**
     * The track must not be null, because saving calls toString on it.
     */
    public void setBgmTrack(ResourceLocation bgmTrack) {
        this.bgmTrack = bgmTrack;
        m_6596_();
    }

    public int getBgmVolume0to100() {
        return bgmVolume0to100;
    }

    /**
     * The volume is clamped to 0..100, so 150 becomes 100 and -5 becomes 0; saving and loading
     * clamp it again.
     */
    public void setBgmVolume0to100(int bgmVolume0to100) {
        this.bgmVolume0to100 = Math.max(0, Math.min(100, bgmVolume0to100));
        m_6596_();
    }

    public RealmDefinition.BgmMode getBgmMode() {
        return bgmMode;
    }

    /**
     * Null becomes SINGLE.
     */
    public void setBgmMode(RealmDefinition.BgmMode bgmMode) {
        this.bgmMode = bgmMode != null ? bgmMode : RealmDefinition.BgmMode.SINGLE;
        m_6596_();
    }

    /**
     * This is a read-only live view: later setBgmPlaylist calls show through it, and callers
     * cannot modify the list.
     */
    public List<RealmDefinition.BgmPlaylistEntry> getBgmPlaylist() {
        return Collections.unmodifiableList(bgmPlaylist);
    }

    /**
     * Entries are copied into the owned list, and null clears it. Null entries are kept here but
     * skipped when saving.
     */
    public void setBgmPlaylist(List<RealmDefinition.BgmPlaylistEntry> entries) {
        bgmPlaylist.clear();
        if (entries != null) {
            bgmPlaylist.addAll(entries);
        }
        m_6596_();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        m_6596_();
    }

    public RealmColor getColor() {
        return color;
    }

    /**
     * The color must not be null, because saving calls toRgb24 on it.
     */
    public void setColor(RealmColor color) {
        this.color = color;
        m_6596_();
    }

    @Nullable
    public BlockState getDisguiseState() {
        return disguiseState;
    }

    /**
     * Null means no disguise, and the key is then left out of the saved tag.
     */
    public void setDisguiseState(@Nullable BlockState disguiseState) {
        this.disguiseState = disguiseState;
        m_6596_();
    }

    /**
     * This is the write side of the NBT format that m_142466_ reads, so the keys and tag types
     * here must match the checks there.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);

        // Null ids are left out, and loading reads a missing key as null.
        if (realmId != null) {
            tag.m_128362_("realmId", realmId);
        }
        if (owner != null) {
            tag.m_128362_("owner", owner);
        }

        tag.m_128359_("shape", shape != null ? shape.id() : RealmDefinition.Shape.CIRCLE.id());
        tag.m_128405_("radius", radius);
        // Written through the getters, so a CIRCLE realm stores radius for both box radii.
        tag.m_128405_("radiusX", getRadiusX());
        tag.m_128405_("radiusZ", getRadiusZ());

        tag.m_128379_("yRangeEnabled", yRangeEnabled);
        // minY and maxY are saved even when the range is disabled, so reloading keeps them.
        tag.m_128405_("minY", minY);
        tag.m_128405_("maxY", maxY);
        tag.m_128405_("priority", priority);
        tag.m_128359_("bgmTrack", bgmTrack.toString());
        // The volume is clamped again on write, so the tag always holds a value in 0..100.
        tag.m_128405_("bgmVolume", Math.max(0, Math.min(100, bgmVolume0to100)));
        tag.m_128359_("bgmMode", bgmMode.id());
        ListTag playlist = new ListTag();
        // Null entries and entries without a track are dropped, so the saved list can be shorter
        // than the field.
        for (RealmDefinition.BgmPlaylistEntry e : bgmPlaylist) {
            if (e == null || e.track() == null) continue;
            CompoundTag eTag = new CompoundTag();
            eTag.m_128359_("track", e.track().toString());
            eTag.m_128379_("loop", e.loop());
            playlist.add(eTag);
        }
        tag.m_128365_("bgmPlaylist", playlist);
        tag.m_128379_("enabled", enabled);
        tag.m_128405_("colorRgb24", color.toRgb24());

        if (disguiseState != null) {
            tag.m_128365_("disguiseState", NbtUtils.m_129202_(disguiseState));
        }
    }

    /**
     * Every field is reset from the tag, with defaults for keys that are missing or have the wrong
     * type, so a partial tag still leaves the radius and Y-range rules intact.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);

        realmId = tag.m_128403_("realmId") ? tag.m_128342_("realmId") : null;
        owner = tag.m_128403_("owner") ? tag.m_128342_("owner") : null;

        shape = tag.m_128425_("shape", Tag.TAG_STRING)
            ? RealmDefinition.Shape.fromId(tag.m_128461_("shape"))
            : RealmDefinition.Shape.CIRCLE;

        radius = tag.m_128425_("radius", Tag.TAG_INT) ? tag.m_128451_("radius") : RealmBlock.DEFAULT_RADIUS;

        // Missing box radii default to radius. Then CIRCLE forces them equal to radius, and BOX
        // raises radius to the larger one: a BOX tag with radius 10, radiusX 25 and radiusZ 5
        // loads radius 25.
        radiusX = tag.m_128425_("radiusX", Tag.TAG_INT) ? tag.m_128451_("radiusX") : radius;
        radiusZ = tag.m_128425_("radiusZ", Tag.TAG_INT) ? tag.m_128451_("radiusZ") : radius;

        if (shape == RealmDefinition.Shape.CIRCLE) {
            radiusX = radius;
            radiusZ = radius;
        } else {
            radius = Math.max(radius, Math.max(radiusX, radiusZ));
        }

        yRangeEnabled = tag.m_128425_("yRangeEnabled", Tag.TAG_BYTE) && tag.m_128471_("yRangeEnabled");
        minY = tag.m_128425_("minY", Tag.TAG_INT) ? tag.m_128451_("minY") : 0;
        maxY = tag.m_128425_("maxY", Tag.TAG_INT) ? tag.m_128451_("maxY") : 0;

        // This is the same swap as in setYRange, so a tag with min 50 and max 20 loads as 20 and
        // 50.
        if (minY > maxY) {
            int tmp = minY;
            minY = maxY;
            maxY = tmp;
        }

        priority = tag.m_128425_("priority", Tag.TAG_INT) ? tag.m_128451_("priority") : 0;

        // A missing key, or a string that parses to null, falls back to DEFAULT_TRACK.
        ResourceLocation parsed = tag.m_128425_("bgmTrack", Tag.TAG_STRING)
                ? ResourceLocation.m_135820_(tag.m_128461_("bgmTrack"))
                : null;
        bgmTrack = parsed != null ? parsed : RealmBlock.DEFAULT_TRACK;

        bgmVolume0to100 = tag.m_128425_("bgmVolume", Tag.TAG_INT) ? Math.max(0, Math.min(100, tag.m_128451_("bgmVolume"))) : RealmDefinition.DEFAULT_BGM_VOLUME_0_TO_100;

        bgmMode = tag.m_128425_("bgmMode", Tag.TAG_STRING)
            ? RealmDefinition.BgmMode.fromId(tag.m_128461_("bgmMode"))
            : RealmDefinition.BgmMode.SINGLE;

        bgmPlaylist.clear();
        // Each entry needs a string track that parses; other entries are skipped. A missing loop
        // flag reads as false.
        if (tag.m_128425_("bgmPlaylist", Tag.TAG_LIST)) {
            ListTag list = tag.m_128437_("bgmPlaylist", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag eTag = list.m_128728_(i);
                if (!eTag.m_128425_("track", Tag.TAG_STRING)) continue;
                ResourceLocation rl = ResourceLocation.m_135820_(eTag.m_128461_("track"));
                if (rl == null) continue;
                boolean loop = eTag.m_128425_("loop", Tag.TAG_BYTE) && eTag.m_128471_("loop");
                bgmPlaylist.add(new RealmDefinition.BgmPlaylistEntry(rl, loop));
            }
        }

        // Enabled defaults to true when the key is absent, unlike yRangeEnabled, which defaults to
        // false.
        enabled = !tag.m_128425_("enabled", Tag.TAG_BYTE) || tag.m_128471_("enabled");

        color = tag.m_128425_("colorRgb24", Tag.TAG_INT)
                ? RealmColor.fromRgb24(tag.m_128451_("colorRgb24"))
                : new RealmColor(255, 255, 255);

        // Cleared first so that a tag without a disguise removes any previous one, for example on
        // a client receiving an update.
        disguiseState = null;
        if (tag.m_128425_("disguiseState", Tag.TAG_COMPOUND)) {
            disguiseState = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("disguiseState"));
        }
    }

    /**
     * The packet is built from this entity, and the client handles it in onDataPacket.
     */
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public CompoundTag m_5995_() {
        return m_187482_();
    }

    /**
     * A packet without a tag is ignored; otherwise the tag goes through the same load path as
     * handleUpdateTag.
     */
    @Override
    public void onDataPacket(Connection net, ClientboundBlockEntityDataPacket pkt) {
        CompoundTag tag = pkt.m_131708_();
        if (tag != null) {
            handleUpdateTag(tag);
        }
    }

    /**
     * Loads the tag directly, so an update replaces every field just as a world load does.
     */
    public void handleUpdateTag(CompoundTag tag) {
        m_142466_(tag);
    }

}
