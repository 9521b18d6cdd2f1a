/*
 * Carries a realm's full set of vision visual settings from a client to the server: fog, overlay,
 * sky tint, range visual, ramp times, particle emission and precipitation, plus the position of
 * the realm block being edited. encode writes every field to the buffer and decode reads them back
 * in the identical order, then rebuilds the packet through the positional constructor. handle runs
 * on the server, checks the sender against the RealmBlockEntity's owner and looks up the realm's
 * RealmDefinition. It then passes every value to RealmVisionVisualModule.apply along with that
 * definition's module tag, stores the definition with RealmSavedData.upsert and sends it on with
 * RealmNetwork.sendUpsertNear.
 */
package com.example.examplemod.network.packet;

import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.example.examplemod.realm.module.RealmVisionVisualModule;
import com.mojang.logging.LogUtils;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

import org.slf4j.Logger;

/**
 * Every field is final and set once in the constructor, and only the static methods read them. No
 * value is clamped or checked in this class, so a range suggested by a field name such as 0to100
 * is not enforced here.
 */
public final class RealmUpdateVisionVisualC2SPacket {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Used by handle only to find the RealmBlockEntity; it is not passed to
     * RealmVisionVisualModule.apply.
     */
    private final BlockPos pos;
    /**
     * The five top-level switches are the first values after pos on the wire. particles is
     * separate from the particle fields below, which are still sent and passed to apply whatever
     * its value.
     */
    private final boolean enabled;
    private final boolean fog;
    private final boolean overlay;
    private final boolean skyTint;
    private final boolean particles;
    private final int strength0to100;
    private final int skyTintStrength0to100;

    private final boolean skyTintGradient;

    /**
     * Both the realm-color flag and the explicit color are always sent and forwarded together; the
     * packet itself never chooses between them.
     */
    private final boolean skyTintUseRealmColor;
    private final int skyTintColorRgb24;

    /**
     * Range visual group: a switch, a strength, a height in blocks and a realm-color flag, kept in
     * this same order in the constructor, encode, decode and the call to apply.
     */
    private final boolean rangeVisual;
    private final int rangeVisualStrength0to100;
    private final int rangeVisualHeightBlocks;
    private final boolean rangeVisualUseRealmColor;

    /**
     * Plain ints passed through as received, so zero or negative values reach apply unchanged.
     */
    private final int rampUpTicks;
    private final int rampDownTicks;

    private final ResourceLocation particleId;
    /**
     * particleMode, like precipMode, precipHeightMode and precipType, is an int code whose
     * meanings are not defined in this class; it is forwarded unchanged.
     */
    private final int particleMode;
    private final int particleColorRgb24;
    private final int particleDustScale100;
    private final int particleCount;
    private final int particleInterval;
    private final int particleSpreadCm;
    private final int particleSpeedCm;
    private final int particleYOffsetCm;

    /**
     * These extra particle and rise fields travel as ints in the order declared here, directly
     * after particleYOffsetCm and before the precipitation group.
     */
    private final int particleSpreadJitterCm;
    private final int particleSpeedJitterCm;
    private final int particleVerticalSpreadCm;
    private final int particleVerticalSpreadJitterCm;
    private final int particleCenterBiasCm;
    private final int particleCenterBiasJitterCm;
    private final int riseUpSpeedCm;
    private final int riseDriftCm;
    private final int riseLifetimeMinTicks;
    private final int riseLifetimeMaxTicks;

    /**
     * Precipitation group, written last by encode and read last by decode, so a field added at the
     * end of the packet belongs after precipDriftCm on both sides.
     */
    private final boolean precipEnabled;
    private final int precipMode;
    private final int precipHeightMode;
    private final int precipType;
    private final int precipColorRgb24;
    private final int precipDensity;
    private final int precipInterval;
    private final int precipSpreadCm;
    private final int precipFallSpeedCm;
    private final int precipDriftCm;

    /**
     * Positional constructor doing only assignments. Many neighbouring parameters share the type
     * int or boolean, so two swapped arguments still compile and silently exchange values; the
     * call in decode and every other caller depend on the exact order.
     */
    public RealmUpdateVisionVisualC2SPacket(BlockPos pos,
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
                                            int riseLifetimeMaxTicks,
                                            boolean precipEnabled,
                                            int precipMode,
                                            int precipHeightMode,
                                            int precipType,
                                            int precipColorRgb24,
                                            int precipDensity,
                                            int precipInterval,
                                            int precipSpreadCm,
                                            int precipFallSpeedCm,
                                            int precipDriftCm) {
        this.pos = pos;
        this.enabled = enabled;
        this.fog = fog;
        this.overlay = overlay;
        this.skyTint = skyTint;
        this.particles = particles;
        this.strength0to100 = strength0to100;
        this.skyTintStrength0to100 = skyTintStrength0to100;
        this.skyTintGradient = skyTintGradient;
        this.skyTintUseRealmColor = skyTintUseRealmColor;
        this.skyTintColorRgb24 = skyTintColorRgb24;
        this.rangeVisual = rangeVisual;
        this.rangeVisualStrength0to100 = rangeVisualStrength0to100;
        this.rangeVisualHeightBlocks = rangeVisualHeightBlocks;
        this.rangeVisualUseRealmColor = rangeVisualUseRealmColor;
        this.rampUpTicks = rampUpTicks;
        this.rampDownTicks = rampDownTicks;
        this.particleId = particleId;
        this.particleMode = particleMode;
        this.particleColorRgb24 = particleColorRgb24;
        this.particleDustScale100 = particleDustScale100;
        this.particleCount = particleCount;
        this.particleInterval = particleInterval;
        this.particleSpreadCm = particleSpreadCm;
        this.particleSpeedCm = particleSpeedCm;
        this.particleYOffsetCm = particleYOffsetCm;
        this.particleSpreadJitterCm = particleSpreadJitterCm;
        this.particleSpeedJitterCm = particleSpeedJitterCm;
        this.particleVerticalSpreadCm = particleVerticalSpreadCm;
        this.particleVerticalSpreadJitterCm = particleVerticalSpreadJitterCm;
        this.particleCenterBiasCm = particleCenterBiasCm;
        this.particleCenterBiasJitterCm = particleCenterBiasJitterCm;
        this.riseUpSpeedCm = riseUpSpeedCm;
        this.riseDriftCm = riseDriftCm;
        this.riseLifetimeMinTicks = riseLifetimeMinTicks;
        this.riseLifetimeMaxTicks = riseLifetimeMaxTicks;
        this.precipEnabled = precipEnabled;
        this.precipMode = precipMode;
        this.precipHeightMode = precipHeightMode;
        this.precipType = precipType;
        this.precipColorRgb24 = precipColorRgb24;
        this.precipDensity = precipDensity;
        this.precipInterval = precipInterval;
        this.precipSpreadCm = precipSpreadCm;
        this.precipFallSpeedCm = precipFallSpeedCm;
        this.precipDriftCm = precipDriftCm;
    }

    /**
     * Writes pos, then the five switches, then each group in field order; decode mirrors each
     * write with the matching read at the same position. Nothing on the wire marks where a field
     * ends, so one missing, extra or reordered write shifts every later value: dropping the
     * skyTintGradient write, for example, makes decode take skyTintUseRealmColor's byte as
     * skyTintGradient and misread everything after it.
     */
    public static void encode(RealmUpdateVisionVisualC2SPacket msg, FriendlyByteBuf buf) {
        buf.m_130064_(msg.pos);
        buf.writeBoolean(msg.enabled);
        buf.writeBoolean(msg.fog);
        buf.writeBoolean(msg.overlay);
        buf.writeBoolean(msg.skyTint);
        buf.writeBoolean(msg.particles);
        buf.m_130130_(msg.strength0to100);
        buf.m_130130_(msg.skyTintStrength0to100);

        buf.writeBoolean(msg.skyTintGradient);

        buf.writeBoolean(msg.skyTintUseRealmColor);
        buf.m_130130_(msg.skyTintColorRgb24);

        buf.writeBoolean(msg.rangeVisual);
        buf.m_130130_(msg.rangeVisualStrength0to100);
        buf.m_130130_(msg.rangeVisualHeightBlocks);
        buf.writeBoolean(msg.rangeVisualUseRealmColor);

        buf.m_130130_(msg.rampUpTicks);
        buf.m_130130_(msg.rampDownTicks);
        // particleId sits between the ramp ticks and particleMode, and decode reads it at the same
        // point.
        buf.m_130085_(msg.particleId);

        buf.m_130130_(msg.particleMode);
        buf.m_130130_(msg.particleColorRgb24);
        buf.m_130130_(msg.particleDustScale100);
        buf.m_130130_(msg.particleCount);
        buf.m_130130_(msg.particleInterval);
        buf.m_130130_(msg.particleSpreadCm);
        buf.m_130130_(msg.particleSpeedCm);
        buf.m_130130_(msg.particleYOffsetCm);

        buf.m_130130_(msg.particleSpreadJitterCm);
        buf.m_130130_(msg.particleSpeedJitterCm);
        buf.m_130130_(msg.particleVerticalSpreadCm);
        buf.m_130130_(msg.particleVerticalSpreadJitterCm);
        buf.m_130130_(msg.particleCenterBiasCm);
        buf.m_130130_(msg.particleCenterBiasJitterCm);
        buf.m_130130_(msg.riseUpSpeedCm);
        buf.m_130130_(msg.riseDriftCm);
        buf.m_130130_(msg.riseLifetimeMinTicks);
        buf.m_130130_(msg.riseLifetimeMaxTicks);

        // Precipitation
        buf.writeBoolean(msg.precipEnabled);
        buf.m_130130_(msg.precipMode);
        buf.m_130130_(msg.precipHeightMode);
        buf.m_130130_(msg.precipType);
        buf.m_130130_(msg.precipColorRgb24);
        buf.m_130130_(msg.precipDensity);
        buf.m_130130_(msg.precipInterval);
        buf.m_130130_(msg.precipSpreadCm);
        buf.m_130130_(msg.precipFallSpeedCm);
        buf.m_130130_(msg.precipDriftCm);

    }

    /**
     * Reads in the exact sequence encode writes and feeds the locals to the constructor by
     * position. Some local names differ from the fields (strength, skyTintStrength), so the
     * matching is by position, not by name.
     */
    public static RealmUpdateVisionVisualC2SPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean enabled = buf.readBoolean();
        boolean fog = buf.readBoolean();
        boolean overlay = buf.readBoolean();
        boolean skyTint = buf.readBoolean();
        boolean particles = buf.readBoolean();
        int strength = buf.m_130242_();
        int skyTintStrength = buf.m_130242_();

        boolean skyTintGradient = buf.readBoolean();

        boolean skyTintUseRealmColor = buf.readBoolean();
        int skyTintColorRgb24 = buf.m_130242_();

        boolean rangeVisual = buf.readBoolean();
        int rangeVisualStrength0to100 = buf.m_130242_();
        int rangeVisualHeightBlocks = buf.m_130242_();
        boolean rangeVisualUseRealmColor = buf.readBoolean();

        int rampUpTicks = buf.m_130242_();
        int rampDownTicks = buf.m_130242_();
        ResourceLocation particleId = buf.m_130281_();

        int particleMode = buf.m_130242_();
        int particleColorRgb24 = buf.m_130242_();
        int particleDustScale100 = buf.m_130242_();
        int particleCount = buf.m_130242_();
        int particleInterval = buf.m_130242_();
        int particleSpreadCm = buf.m_130242_();
        int particleSpeedCm = buf.m_130242_();
        int particleYOffsetCm = buf.m_130242_();

        int particleSpreadJitterCm = buf.m_130242_();
        int particleSpeedJitterCm = buf.m_130242_();
        int particleVerticalSpreadCm = buf.m_130242_();
        int particleVerticalSpreadJitterCm = buf.m_130242_();
        int particleCenterBiasCm = buf.m_130242_();
        int particleCenterBiasJitterCm = buf.m_130242_();
        int riseUpSpeedCm = buf.m_130242_();
        int riseDriftCm = buf.m_130242_();
        int riseLifetimeMinTicks = buf.m_130242_();
        int riseLifetimeMaxTicks = buf.m_130242_();

        boolean precipEnabled = buf.readBoolean();
        int precipMode = buf.m_130242_();
        int precipHeightMode = buf.m_130242_();
        int precipType = buf.m_130242_();
        int precipColorRgb24 = buf.m_130242_();
        int precipDensity = buf.m_130242_();
        int precipInterval = buf.m_130242_();
        int precipSpreadCm = buf.m_130242_();
        int precipFallSpeedCm = buf.m_130242_();
        int precipDriftCm = buf.m_130242_();

        // Argument order must follow the constructor's parameter list, which matches the wire
        // order; reading every value correctly but passing them in a different order would still
        // mislabel them.
        return new RealmUpdateVisionVisualC2SPacket(pos,
                enabled,
                fog,
                overlay,
                skyTint,
                particles,
                strength,
                skyTintStrength,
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
                particleMode,
                particleColorRgb24,
                particleDustScale100,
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
                precipEnabled,
                precipMode,
                precipHeightMode,
                precipType,
                precipColorRgb24,
                precipDensity,
                precipInterval,
                precipSpreadCm,
                precipFallSpeedCm,
                precipDriftCm);
    }

    /**
     * Same flow as the track update: with no sender the packet is marked handled and dropped;
     * otherwise the checks and writes are queued with enqueueWork onto the server thread.
     */
    public static void handle(RealmUpdateVisionVisualC2SPacket msg, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        if (sender == null) {
            ctx.setPacketHandled(true);
            return;
        }

        ctx.enqueueWork(() -> {
            Level level = sender.m_9236_();
            // A position in an unloaded chunk is ignored, so no packet makes the server load or generate it.
            if (!(level instanceof ServerLevel serverLevel) || !serverLevel.m_46749_(msg.pos)) return;

            // Anything other than a RealmBlockEntity at the position ends the work with no message
            // and no log entry.
            BlockEntity be = serverLevel.m_7702_(msg.pos);
            if (!(be instanceof RealmBlockEntity realmBe)) return;

            // A block with no owner denies every sender, ops included; otherwise a non-owner needs
            // isOp. Example: an owner equal to the sender's own UUID passes without isOp; a
            // different owner with isOp false is denied and logged with the player name and
            // position only.
            UUID owner = realmBe.getOwner();
            boolean isOp = sender.m_20310_(2);
            if (owner == null || (!owner.equals(sender.m_20148_()) && !isOp)) {
                LOGGER.info("[BGM Fields] Denied vision visual update: player={} pos={}", sender.m_36316_().getName(), msg.pos);
                sender.m_5661_(Component.m_237113_("拒否: 所有者/OPのみVision設定を変更できます"), true);
                return;
            }

            // Without a realm ID the block cannot be matched to saved data, so the sender gets a
            // failure message and nothing is written.
            UUID realmId = realmBe.getRealmId();
            if (realmId == null) {
                sender.m_5661_(Component.m_237113_("失敗: Realm IDが未設定です（ブロック再設置が必要かも）"), true);
                return;
            }

            // Fetched with sender.f_8924_, the same value later passed to sendUpsertNear.
            RealmSavedData data = RealmSavedData.get(sender.f_8924_);
            RealmDefinition def = data.get(realmId);
            // An ID with no definition in RealmSavedData ends the work with a failure message
            // before any module data is requested.
            if (def == null) {
                sender.m_5661_(Component.m_237113_("失敗: Realm定義が見つかりません"), true);
                return;
            }

            // Reached only after every check passes, so a denied or failed request in this handler
            // never calls getOrCreateModuleData.
            CompoundTag module = def.getOrCreateModuleData(RealmVisionVisualModule.ID);
            // Given the module tag and every field except pos, in field order. Unlike the track
            // handler, this one does not change the block entity or send a block update; it
            // changes only the definition.
            RealmVisionVisualModule.apply(module,
                    msg.enabled,
                    msg.fog,
                    msg.overlay,
                    msg.skyTint,
                    msg.particles,
                    msg.strength0to100,
                    msg.skyTintStrength0to100,
                    msg.skyTintGradient,
                    msg.skyTintUseRealmColor,
                    msg.skyTintColorRgb24,
                    msg.rangeVisual,
                    msg.rangeVisualStrength0to100,
                    msg.rangeVisualHeightBlocks,
                    msg.rangeVisualUseRealmColor,
                    msg.rampUpTicks,
                    msg.rampDownTicks,
                    msg.particleId,
                    msg.particleMode,
                    msg.particleColorRgb24,
                    msg.particleDustScale100,
                    msg.particleCount,
                    msg.particleInterval,
                    msg.particleSpreadCm,
                    msg.particleSpeedCm,
                    msg.particleYOffsetCm,
                    msg.particleSpreadJitterCm,
                    msg.particleSpeedJitterCm,
                    msg.particleVerticalSpreadCm,
                    msg.particleVerticalSpreadJitterCm,
                    msg.particleCenterBiasCm,
                    msg.particleCenterBiasJitterCm,
                    msg.riseUpSpeedCm,
                    msg.riseDriftCm,
                    msg.riseLifetimeMinTicks,
                    msg.riseLifetimeMaxTicks,
                    msg.precipEnabled,
                    msg.precipMode,
                    msg.precipHeightMode,
                    msg.precipType,
                    msg.precipColorRgb24,
                    msg.precipDensity,
                    msg.precipInterval,
                    msg.precipSpreadCm,
                    msg.precipFallSpeedCm,
                    msg.precipDriftCm);
            // upsert runs after apply so the definition it stores carries the new module values,
            // and sendUpsertNear follows so the definition it sends carries them too.
            data.upsert(def);

            RealmNetwork.sendUpsertNear(sender.f_8924_, def);

            // Placeholders are filled by position. The argument order here differs from the wire
            // order (strength0to100 is logged after particles), and rampUpTicks and rampDownTicks
            // are not logged at all. A new field therefore needs a placeholder and an argument
            // added at the same spot; a mismatch shifts the labels without any error.
            LOGGER.info(
                    "[BGM Fields] Updated vision visuals: realmId={} enabled={} fog={} overlay={} skyTint={} skyStrength={} skyGradient={} skyUseRealmColor={} skyRgb24={} rangeVisual={} rangeStrength={} rangeHeight={} rangeUseRealmColor={} particles={} strength={} particle={} mode={} rgb24={} dustScale100={} count={} interval={} spreadCm={} speedCm={} yOffCm={} spreadJitterCm={} speedJitterCm={} vSpreadCm={} vSpreadJitterCm={} centerBiasCm={} centerBiasJitterCm={} riseUpSpeedCm={} riseDriftCm={} riseLifeMinTicks={} riseLifeMaxTicks={} precipEnabled={} precipMode={} precipHeightMode={} precipType={} precipRgb24={} precipDensity={} precipInterval={} precipSpreadCm={} precipFallSpeedCm={} precipDriftCm={} by={} ",
                    realmId,
                    msg.enabled,
                    msg.fog,
                    msg.overlay,
                    msg.skyTint,
                    msg.skyTintStrength0to100,
                    msg.skyTintGradient,
                    msg.skyTintUseRealmColor,
                    msg.skyTintColorRgb24,
                    msg.rangeVisual,
                    msg.rangeVisualStrength0to100,
                    msg.rangeVisualHeightBlocks,
                    msg.rangeVisualUseRealmColor,
                    msg.particles,
                    msg.strength0to100,
                    msg.particleId,
                    msg.particleMode,
                    msg.particleColorRgb24,
                    msg.particleDustScale100,
                    msg.particleCount,
                    msg.particleInterval,
                    msg.particleSpreadCm,
                    msg.particleSpeedCm,
                    msg.particleYOffsetCm,
                    msg.particleSpreadJitterCm,
                    msg.particleSpeedJitterCm,
                    msg.particleVerticalSpreadCm,
                    msg.particleVerticalSpreadJitterCm,
                    msg.particleCenterBiasCm,
                    msg.particleCenterBiasJitterCm,
                    msg.riseUpSpeedCm,
                    msg.riseDriftCm,
                    msg.riseLifetimeMinTicks,
                    msg.riseLifetimeMaxTicks,
                    msg.precipEnabled,
                    msg.precipMode,
                    msg.precipHeightMode,
                    msg.precipType,
                    msg.precipColorRgb24,
                    msg.precipDensity,
                    msg.precipInterval,
                    msg.precipSpreadCm,
                    msg.precipFallSpeedCm,
                    msg.precipDriftCm,
                    sender.m_36316_().getName());
            // Shown only after the definition has been stored and sent; each earlier exit shows
            // its own message or, for a wrong block or an unloaded chunk, none.
            sender.m_5661_(Component.m_237113_("Vision設定を保存しました"), true);
        });
        // Set right after queuing, whether or not the queued checks later accept the change.
        ctx.setPacketHandled(true);
    }
}
