/*
 * Client screen for editing one realm block across five pages: basics and music, vision visuals,
 * basic particles, advanced particles and precipitation. On opening, m_7856_ seeds the current*
 * fields from defaults, then the block entity, then RealmClientCache, and requests a fresh
 * definition that m_181908_ applies once it shows up in the cache. rebuildPage discards all
 * widgets and builds the active page from those fields, so any change that alters layout or gating
 * ends in a rebuild. Widget callbacks write the fields and send them at once through
 * pushSettingsToServer or pushVisionVisualsToServer, and the latter also patches the cached
 * definition. IntSlider reports a value only when a drag or key step ends.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.client.sound.UserBgmPack;
import com.example.examplemod.content.ModParticles;
import com.example.examplemod.content.RealmBlock;
import com.example.examplemod.content.RealmBlockEntity;
import com.example.examplemod.content.menu.RealmBlockMenu;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.module.RealmVisionVisualModule;
import com.mojang.logging.LogUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.IntFunction;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.slf4j.Logger;

/**
 * Widget fields are assigned only while their page is being built, and every rebuild sets them to
 * null first, so the gating helpers test them for null. The current* fields outlive rebuilds: each
 * page reads them when it creates its widgets, callbacks write them back, and the two push methods
 * send them. The last group of fields ties an outstanding server request to this screen's realm
 * and dimension.
 */
public final class RealmBlockScreen extends AbstractContainerScreen<RealmBlockMenu> {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Sets how many pages the arrows cycle through and the total printed in the header. It must
     * match the cases in rebuildPage and in the page-name switch of the label drawing, which
     * otherwise fall back to the basics page and an empty name.
     */
    private static final int PAGE_COUNT = 5;

    /**
     * These four ids drive the colour rules. The dust pair counts as dust-like for the size
     * slider, and with the two effect ids and the rising particles it makes up the set
     * isColorCapableParticle accepts. Comparisons use equals, so any id with the same namespace
     * and path matches.
     */
    private static final ResourceLocation DUST_ID = ResourceLocation.m_135820_("minecraft:dust");
    private static final ResourceLocation DUST_COLOR_TRANSITION_ID =
            ResourceLocation.m_135820_("minecraft:dust_color_transition");
    private static final ResourceLocation ENTITY_EFFECT_ID = ResourceLocation.m_135820_("minecraft:entity_effect");
    private static final ResourceLocation AMBIENT_ENTITY_EFFECT_ID =
            ResourceLocation.m_135820_("minecraft:ambient_entity_effect");

    /**
     * Index of the page on show, kept across rebuilds. The arrow buttons wrap it modulo
     * PAGE_COUNT, so navigation keeps it in 0..4 and never reaches the default branches of the
     * page switches.
     */
    private int page = 0; // 0..4

    /**
     * Sorted lists built in m_7856_ and reused by the selectors; bgmCandidates is rebuilt again
     * after a sound reload. They start as empty immutable lists, so a read before m_7856_ sees no
     * candidates rather than null.
     */
    private List<ResourceLocation> bgmCandidates = List.of();
    private List<ResourceLocation> particleCandidates = List.of();
    private List<ParticlePreset> particlePresets = List.of();

    // ---- Page 0: Basic ----
    private CycleButton<ResourceLocation> trackButton;
    private Button trackSelectButton;
    private CycleButton<RealmDefinition.BgmMode> bgmModeButton;
    private Button bgmPlaylistEditButton;
    private CycleButton<Boolean> enabledButton;
    private EditBox priorityBox;
    private CycleButton<RealmDefinition.Shape> shapeButton;
    private IntSlider radiusSlider;
    private IntSlider radiusXSlider;
    private IntSlider radiusZSlider;
    private IntSlider bgmVolumeSlider;
    private CycleButton<Boolean> yRangeEnabledButton;
    private IntSlider minYSlider;
    private IntSlider maxYSlider;
    private IntSlider rSlider;
    private IntSlider gSlider;
    private IntSlider bSlider;

    // ---- Page 1: Vision & Visual ----
    private CycleButton<Boolean> visionEnabledButton;
    private CycleButton<Boolean> visionFogButton;
    private CycleButton<Boolean> visionOverlayButton;
    private CycleButton<Boolean> visionSkyTintButton;
    private CycleButton<Boolean> visionSkyGradientButton;
    private CycleButton<Boolean> visionRangeVisualButton;
    private CycleButton<Boolean> visionSkyUseRealmColorButton;
    private CycleButton<Boolean> visionRangeUseRealmColorButton;
    private Button visionSkyColorEditButton;
    private CycleButton<Boolean> visionParticlesButton;
    private IntSlider visionStrengthSlider;
    private IntSlider visionSkyStrengthSlider;
    private IntSlider visionRangeStrengthSlider;
    private IntSlider visionRangeHeightSlider;
    private IntSlider visionRampUpSlider;
    private IntSlider visionRampDownSlider;

    // ---- Page 4: Precipitation / Visual FX ----
    private CycleButton<Boolean> precipEnabledButton;
    private CycleButton<Boolean> precipFieldModeButton;   // false=Emitter, true=Field
    private CycleButton<Boolean> precipHeightModeButton;  // true=Center
    private CycleButton<PrecipType> precipTypeButton;
    private IntSlider precipDensitySlider;
    private IntSlider precipIntervalSlider;
    private IntSlider precipSpreadSlider;
    private IntSlider precipFallSpeedSlider;
    private IntSlider precipDriftSlider;
    private IntSlider precipColorRSlider;
    private IntSlider precipColorGSlider;
    private IntSlider precipColorBSlider;

    // Visual quick presets (Page 1)
    private CycleButton<VisualPreset> visualPresetButton;
    /**
     * The preset picked on the cycle button is only recorded here; nothing changes until Apply is
     * pressed. The button is recreated from this field on each rebuild, so the choice survives
     * page switches.
     */
    private VisualPreset selectedVisualPreset = VisualPreset.MEDIUM;

    // Page 2: basic particles
    private CycleButton<ParticleDensityPreset> particleDensityPresetButton;
    /**
     * Same rule as selectedVisualPreset: cycling only records the choice, and the Apply button
     * beside it passes it to applyParticleDensityPreset.
     */
    private ParticleDensityPreset selectedParticleDensityPreset = ParticleDensityPreset.CALM;

    private CycleButton<ResourceLocation> visionParticleTypeButton;
    private Button visionParticleTypeSelectButton;
    private CycleButton<ParticlePreset> visionParticlePresetButton;
    private CycleButton<Boolean> visionParticleFieldModeButton;
    private IntSlider visionParticleColorRSlider;
    private IntSlider visionParticleColorGSlider;
    private IntSlider visionParticleColorBSlider;
    private IntSlider visionParticleDustScaleSlider;
    private IntSlider visionParticleCountSlider;
    private IntSlider visionParticleIntervalSlider;
    private IntSlider visionParticleSpreadSlider;

    // Page 3: advanced particles
    private IntSlider visionParticleSpeedSlider;
    private IntSlider visionParticleYOffsetSlider;
    private IntSlider visionParticleSpreadJitterSlider;
    private IntSlider visionParticleSpeedJitterSlider;
    private IntSlider visionParticleVerticalSpreadSlider;
    private IntSlider visionParticleVerticalSpreadJitterSlider;
    private IntSlider visionParticleCenterBiasSlider;
    private IntSlider visionParticleCenterBiasJitterSlider;

    // Page 3: rising particles (rise_*)
    private IntSlider visionParticleRiseUpSpeedSlider;
    private IntSlider visionParticleRiseDriftSlider;
    private IntSlider visionParticleRiseLifetimeMinSlider;
    private IntSlider visionParticleRiseLifetimeMaxSlider;

    /**
     * Working copy of the realm settings. Values come from defaults, the block entity, the cached
     * definition or a server reply, and every page reads them when it builds its widgets, so a
     * value changed here only shows on the widgets after the next rebuild.
     */
    private boolean currentEnabled;
    private RealmDefinition.Shape currentShape;
    private int currentRadius;
    private int currentRadiusX;
    private int currentRadiusZ;
    private int currentPriority;
    private int currentRgb24;
    private boolean currentYRangeEnabled;
    private int currentMinY;
    private int currentMaxY;
    private ResourceLocation currentTrack;
    private RealmDefinition.BgmMode currentBgmMode;
    /**
     * Every assignment stores a new ArrayList, so entries can be added here without touching the
     * definition's or the block entity's list. pushSettingsToServer sends a further copy.
     */
    private List<RealmDefinition.BgmPlaylistEntry> currentBgmPlaylist;
    private int currentBgmVolume0to100;

    private boolean currentVisionEnabled;
    private boolean currentVisionFog;
    private boolean currentVisionOverlay;
    private boolean currentVisionSkyTint;
    private boolean currentVisionSkyGradient;
    private boolean currentVisionRangeVisual;
    private boolean currentVisionSkyUseRealmColor;
    private boolean currentVisionRangeUseRealmColor;
    /**
     * The sky colour edit button is gated on currentVisionSkyUseRealmColor being false, and its
     * callback clears that flag whenever it stores a new colour here.
     */
    private int currentVisionSkyColorRgb24;
    private boolean currentVisionParticles;
    private int currentVisionStrength;
    private int currentVisionSkyStrength;
    private int currentVisionRangeStrength;
    private int currentVisionRangeHeightBlocks;
    private int currentVisionRampUpTicks;
    private int currentVisionRampDownTicks;

    private ResourceLocation currentVisionParticleId;
    private boolean currentVisionParticleFieldMode;
    private int currentVisionParticleColorRgb24;
    /**
     * Integer scale value, 100 by default, 10 to 400 on its slider, and printed raw on the slider
     * label.
     */
    private int currentVisionParticleDustScale100;
    private int currentVisionParticleCount;
    private int currentVisionParticleInterval;
    /**
     * Fields ending in Cm are shown as blocks by formatBlocksFromCm, which divides by 100, so a
     * spread of 160 reads as 1.60 on its slider.
     */
    private int currentVisionParticleSpreadCm;
    private int currentVisionParticleSpeedCm;
    private int currentVisionParticleYOffsetCm;
    private int currentVisionParticleSpreadJitterCm;
    private int currentVisionParticleSpeedJitterCm;
    private int currentVisionParticleVerticalSpreadCm;
    private int currentVisionParticleVerticalSpreadJitterCm;
    private int currentVisionParticleCenterBiasCm;
    private int currentVisionParticleCenterBiasJitterCm;

    /**
     * These settings are only offered when the selected particle is a rising particle. The min and
     * max lifetime sliders keep min no greater than max by moving the other value.
     */
    private int currentVisionParticleRiseUpSpeedCm;
    private int currentVisionParticleRiseDriftCm;
    private int currentVisionParticleRiseLifetimeMinTicks;
    private int currentVisionParticleRiseLifetimeMaxTicks;

    // Page 4: precipitation state (client-side mirror)
    private boolean currentPrecipEnabled;
    /**
     * Sent as 1 for field mode and 0 otherwise, the same encoding applyFromRealmDefinition reads
     * back from precipitationMode.
     */
    private boolean currentPrecipFieldMode;
    private boolean currentPrecipCenterY; // true=center
    /**
     * Null is mapped to id 0 when sent, and the type button shows RAIN for null, while the field
     * itself stays null until the button is used.
     */
    private PrecipType currentPrecipType;
    private int currentPrecipColorRgb24;
    private int currentPrecipDensity;
    private int currentPrecipInterval;
    private int currentPrecipSpreadCm;
    private int currentPrecipFallSpeedCm;
    private int currentPrecipDriftCm;

    /**
     * Both are set only when the block at the menu's position is a RealmBlockEntity, and
     * screenRealmId can still be null if that entity returns no id. m_181908_ needs both for its
     * cache lookup; applyVisionVisualsToClientCache falls back to the level's dimension and a
     * position lookup when they are absent.
     */
    private UUID screenRealmId;
    private ResourceLocation screenDimension;
    /**
     * True while a definition request is outstanding. It is set on opening and after Apply/Save,
     * and cleared when a definition is applied or the wait runs out.
     */
    private boolean pendingServerRefresh;
    /**
     * Counts m_181908_ calls since the last request; it is compared against 20 when the screen has
     * no realm binding and against 40 otherwise.
     */
    private int refreshWaitTicks;
    /** The cached definition when Apply/Save asked for a fresh one; the wait skips it as stale. */
    private RealmDefinition staleDefinition;

    /**
     * NAV_Y and CONTENT_Y are added to f_97736_ when widgets are placed, while HEADER_Y and
     * MESSAGE_Y are used directly as label coordinates. Messages start at 36, just below the 20 px
     * navigation row that begins at 14.
     */
    private static final int HEADER_Y = 6;
    private static final int NAV_Y = 14;
    private static final int MESSAGE_Y = 36;
    private static final int CONTENT_Y = 58;

    /**
     * rebuildPage derives every column position and width from the two values set here, so
     * changing them resizes the whole layout; with 420 the two columns are 195 wide.
     */
    public RealmBlockScreen(RealmBlockMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        this.f_97726_ = 420;
        this.f_97727_ = 300;
    }

    /**
     * After the superclass step this asks the server for the definition at the menu's block
     * position and starts the wait, then collects candidates, loads state and builds the first
     * page. The request goes out before any local state is read; the reply is never handled here
     * but later, in m_181908_.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();

        RealmNetwork.sendRequestRealmDefinitionToServer(this.f_97732_.getBlockPos());
        pendingServerRefresh = true;
        refreshWaitTicks = 0;

        // Candidates are gathered before the state is loaded because resolveInitialTrack picks
        // from bgmCandidates and the reset paths take their default track from it.
        this.bgmCandidates = collectBgmCandidates();
        this.particleCandidates = collectSimpleParticleCandidates();
        this.particlePresets = collectParticlePresets();

        ResourceLocation initialTrack = resolveInitialTrack(bgmCandidates);

        loadInitialSettingsFromBlockEntity(initialTrack);

        // Overrides whatever track loadInitialSettingsFromBlockEntity found, including one from
        // the cached definition. With candidates present this is the block entity's track when it
        // is a candidate and otherwise the first sorted candidate; with none it is
        // resolveFallbackTrack's result.
        this.currentTrack = initialTrack;

        // When particle candidates exist, the selected particle must be one of them, or an
        // appearance preset's, so the type selector can show it. An unknown or null id falls back to
        // the first candidate in sorted order.
        if (!particleCandidates.isEmpty()) {
            if (currentVisionParticleId == null
                    || !particleCandidates.contains(currentVisionParticleId) && !isPresetParticle(currentVisionParticleId)) {
                currentVisionParticleId = particleCandidates.get(0);
            }
        }

        rebuildPage();
    }

    /**
     * Polls RealmClientCache on each call while a request is pending and applies the first
     * acceptable definition, then rebuilds so the widgets show it. On opening staleDefinition is
     * still null, so a definition already in the cache counts as the reply and is applied on the
     * first call.
     */
    @Override
    protected void m_181908_() {
        super.m_181908_();
        if (!pendingServerRefresh) {
            return;
        }

        refreshWaitTicks++;

        // Without a realm id or dimension no cache lookup is possible, so after more than 20 calls
        // the flag is cleared and this branch stops running.
        if (screenRealmId == null || screenDimension == null) {
            // Not bound to a realm; don't wait forever.
            if (refreshWaitTicks > 20) {
                pendingServerRefresh = false;
            }
            return;
        }

        // The lookup uses the dimension and realm id recorded from the block entity, so edits made
        // to the cache by pushVisionVisualsToServer are visible through the same key.
        RealmDefinition def = RealmClientCache.get(screenDimension, screenRealmId);
        // The server reply has not arrived yet. The wait gives up after 40 ticks, and the screen
        // keeps the values read from the block entity. The copy cached before Apply/Save is
        // applied only when the wait runs out, as when the server refused the request.
        if (def == null || def == staleDefinition && refreshWaitTicks <= 40) {
            if (refreshWaitTicks > 40) {
                pendingServerRefresh = false;
            }
            return;
        }

        // Applying replaces the current* values with the definition's, including edits made on
        // this screen during the wait, and the rebuild recreates the active page from them.
        applyFromRealmDefinition(def);
        pendingServerRefresh = false;
        rebuildPage();
    }

    /**
     * Copies a definition into the current* fields. The tag returned by getOrCreateModuleData is
     * passed through ensureValid before any getter reads it. Precipitation and particle modes
     * arrive as ints and are turned into booleans or a PrecipType here.
     */
    private void applyFromRealmDefinition(RealmDefinition def) {
        currentEnabled = def.enabled();
        currentShape = def.shape();
        currentRadius = def.radius();
        currentRadiusX = def.radiusX();
        currentRadiusZ = def.radiusZ();
        currentYRangeEnabled = def.yRangeEnabled();
        currentMinY = def.minY();
        currentMaxY = def.maxY();
        currentPriority = def.priority();
        currentRgb24 = def.color().toRgb24();
        currentTrack = def.bgmTrack();
        currentBgmMode = def.bgmMode();
        // Copied so later edits to currentBgmPlaylist, such as the entry added when playlist mode
        // starts empty, do not alter the definition's list.
        currentBgmPlaylist = new ArrayList<>(def.bgmPlaylist());
        currentBgmVolume0to100 = def.bgmVolume0to100();

        CompoundTag module = def.getOrCreateModuleData(RealmVisionVisualModule.ID);
        RealmVisionVisualModule.ensureValid(module);
        currentVisionEnabled = RealmVisionVisualModule.isEnabled(module);
        currentVisionFog = RealmVisionVisualModule.fogEnabled(module);
        currentVisionOverlay = RealmVisionVisualModule.overlayEnabled(module);
        currentVisionSkyTint = RealmVisionVisualModule.skyTintEnabled(module);
        currentVisionSkyStrength = RealmVisionVisualModule.skyTintStrength0to100(module);
        currentVisionSkyGradient = RealmVisionVisualModule.skyTintGradient(module);
        currentVisionRangeVisual = RealmVisionVisualModule.rangeVisualEnabled(module);
        currentVisionRangeStrength = RealmVisionVisualModule.rangeVisualStrength0to100(module);
        currentVisionRangeHeightBlocks = RealmVisionVisualModule.rangeVisualHeightBlocks(module);
        currentVisionRangeUseRealmColor = RealmVisionVisualModule.rangeVisualUseRealmColor(module);
        currentVisionSkyUseRealmColor = RealmVisionVisualModule.skyTintUseRealmColor(module);
        currentVisionSkyColorRgb24 = RealmVisionVisualModule.skyTintColorRgb24(module);
        currentVisionParticles = RealmVisionVisualModule.particlesEnabled(module);
        // strength01 is a fraction; scaling by 100 and rounding gives the slider's 0..100 value,
        // so 0.6 becomes 60 and 0.125 becomes 12.5, which rounds to 13.
        currentVisionStrength = Math.round(RealmVisionVisualModule.strength01(module) * 100.0f);
        currentVisionRampUpTicks = RealmVisionVisualModule.rampUpTicks(module);
        currentVisionRampDownTicks = RealmVisionVisualModule.rampDownTicks(module);

        currentVisionParticleId = RealmVisionVisualModule.particleId(module);
        // Only mode 1 means field mode; any other int, not just 0, is read as the emitter mode.
        currentVisionParticleFieldMode = RealmVisionVisualModule.particleMode(module) == 1;
        currentVisionParticleColorRgb24 = RealmVisionVisualModule.particleColorRgb24(module);
        currentVisionParticleDustScale100 = RealmVisionVisualModule.particleDustScale100(module);
        currentVisionParticleCount = RealmVisionVisualModule.particleCount(module);
        currentVisionParticleInterval = RealmVisionVisualModule.particleInterval(module);
        currentVisionParticleSpreadCm = RealmVisionVisualModule.particleSpreadCm(module);
        currentVisionParticleSpeedCm = RealmVisionVisualModule.particleSpeedCm(module);
        currentVisionParticleYOffsetCm = RealmVisionVisualModule.particleYOffsetCm(module);
        currentVisionParticleSpreadJitterCm = RealmVisionVisualModule.particleSpreadJitterCm(module);
        currentVisionParticleSpeedJitterCm = RealmVisionVisualModule.particleSpeedJitterCm(module);
        currentVisionParticleVerticalSpreadCm = RealmVisionVisualModule.particleVerticalSpreadCm(module);
        currentVisionParticleVerticalSpreadJitterCm = RealmVisionVisualModule.particleVerticalSpreadJitterCm(module);
        currentVisionParticleCenterBiasCm = RealmVisionVisualModule.particleCenterBiasCm(module);
        currentVisionParticleCenterBiasJitterCm = RealmVisionVisualModule.particleCenterBiasJitterCm(module);

        currentVisionParticleRiseUpSpeedCm = RealmVisionVisualModule.riseUpSpeedCm(module);
        currentVisionParticleRiseDriftCm = RealmVisionVisualModule.riseDriftCm(module);
        currentVisionParticleRiseLifetimeMinTicks = RealmVisionVisualModule.riseLifetimeMinTicks(module);
        currentVisionParticleRiseLifetimeMaxTicks = RealmVisionVisualModule.riseLifetimeMaxTicks(module);

        // Precipitation
        currentPrecipEnabled = RealmVisionVisualModule.precipitationEnabled(module);
        currentPrecipFieldMode = RealmVisionVisualModule.precipitationMode(module) == 1;
        currentPrecipCenterY = RealmVisionVisualModule.precipitationHeightMode(module) == 1;
        // fromId returns SNOW only for 1, so any unknown id loads as RAIN.
        currentPrecipType = PrecipType.fromId(RealmVisionVisualModule.precipitationType(module));
        currentPrecipColorRgb24 = RealmVisionVisualModule.precipitationColorRgb24(module);
        currentPrecipDensity = RealmVisionVisualModule.precipitationDensity(module);
        currentPrecipInterval = RealmVisionVisualModule.precipitationInterval(module);
        currentPrecipSpreadCm = RealmVisionVisualModule.precipitationSpreadCm(module);
        currentPrecipFallSpeedCm = RealmVisionVisualModule.precipitationFallSpeedCm(module);
        currentPrecipDriftCm = RealmVisionVisualModule.precipitationDriftCm(module);
    }

    /**
     * Recreates the whole widget set for the current page. m_169413_ runs first and every widget
     * field is then nulled, so gating helpers that skip null fields only touch widgets of the page
     * being built. A new widget field must be added to this list, or a reference left from another
     * page could be gated or read later.
     */
    private void rebuildPage() {
        this.m_169413_();

        // Widgets of the previous page are gone; drop their references.
        this.trackButton = null;
        this.trackSelectButton = null;
        this.bgmModeButton = null;
        this.bgmPlaylistEditButton = null;
        this.enabledButton = null;
        this.priorityBox = null;
        this.shapeButton = null;
        this.radiusSlider = null;
        this.radiusXSlider = null;
        this.radiusZSlider = null;
        this.bgmVolumeSlider = null;
        this.yRangeEnabledButton = null;
        this.minYSlider = null;
        this.maxYSlider = null;
        this.rSlider = null;
        this.gSlider = null;
        this.bSlider = null;

        this.visionEnabledButton = null;
        this.visionFogButton = null;
        this.visionOverlayButton = null;
        this.visionSkyTintButton = null;
        this.visionSkyGradientButton = null;
        this.visionRangeVisualButton = null;
        this.visionSkyUseRealmColorButton = null;
        this.visionRangeUseRealmColorButton = null;
        this.visionSkyColorEditButton = null;
        this.visionParticlesButton = null;
        this.visionStrengthSlider = null;
        this.visionSkyStrengthSlider = null;
        this.visionRangeStrengthSlider = null;
        this.visionRangeHeightSlider = null;
        this.visionRampUpSlider = null;
        this.visionRampDownSlider = null;

        this.precipEnabledButton = null;
        this.precipFieldModeButton = null;
        this.precipHeightModeButton = null;
        this.precipTypeButton = null;
        this.precipDensitySlider = null;
        this.precipIntervalSlider = null;
        this.precipSpreadSlider = null;
        this.precipFallSpeedSlider = null;
        this.precipDriftSlider = null;
        this.precipColorRSlider = null;
        this.precipColorGSlider = null;
        this.precipColorBSlider = null;

        this.visualPresetButton = null;

        this.particleDensityPresetButton = null;

        this.visionParticleTypeButton = null;
        this.visionParticleTypeSelectButton = null;
        this.visionParticlePresetButton = null;
        this.visionParticleFieldModeButton = null;
        this.visionParticleColorRSlider = null;
        this.visionParticleColorGSlider = null;
        this.visionParticleColorBSlider = null;
        this.visionParticleDustScaleSlider = null;
        this.visionParticleCountSlider = null;
        this.visionParticleIntervalSlider = null;
        this.visionParticleSpreadSlider = null;

        this.visionParticleSpeedSlider = null;
        this.visionParticleYOffsetSlider = null;
        this.visionParticleSpreadJitterSlider = null;
        this.visionParticleSpeedJitterSlider = null;
        this.visionParticleVerticalSpreadSlider = null;
        this.visionParticleVerticalSpreadJitterSlider = null;
        this.visionParticleCenterBiasSlider = null;
        this.visionParticleCenterBiasJitterSlider = null;

        this.visionParticleRiseUpSpeedSlider = null;
        this.visionParticleRiseDriftSlider = null;
        this.visionParticleRiseLifetimeMinSlider = null;
        this.visionParticleRiseLifetimeMaxSlider = null;

        // With f_97726_ at 420 and pad 10, contentW is 400, each column is (400 - 10) / 2 = 195
        // wide, and the right column starts 205 px to the right of xLeft.
        final int pad = 10;
        final int colGap = 10;

        final int xLeft = this.f_97735_ + pad;
        final int contentW = this.f_97726_ - pad * 2;
        final int colW = (contentW - colGap) / 2;
        final int xRight = xLeft + colW + colGap;

        // Nav row (avoid overlapping message text).
        final int navY = this.f_97736_ + NAV_Y;

        // Page navigation buttons (L/R)
        Button prevPageButton = Button.m_253074_(Component.m_237113_("<"), b -> {
            // Adding PAGE_COUNT before the modulo keeps the index non-negative: from page 0 this
            // gives (0 - 1 + 5) % 5 = 4, the last page.
            this.page = (this.page - 1 + PAGE_COUNT) % PAGE_COUNT;
            rebuildPage();
        }).m_252987_(xLeft, navY, 20, 20).m_253136_();
        prevPageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.prev_page")));
        this.m_142416_(prevPageButton);

        // Main action buttons share the space between the page arrows.
        final int nextX = this.f_97735_ + this.f_97726_ - pad - 20;
        final int middleX = xLeft + 24;
        final int middleAvail = nextX - middleX;
        int middleW = Math.max(74, (middleAvail - 4) / 2);
        if (middleX + middleW * 2 + 4 > nextX) {
            middleW = 74;
        }

        // Sends both setting groups, then requests the definition again and restarts the wait, so
        // the screen reloads whatever the server accepted. The player sees a notice because the
        // request may be refused.
        Button applySaveButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.apply_save"), b -> {
            pushSettingsToServer();
            pushVisionVisualsToServer();
            RealmNetwork.sendRequestRealmDefinitionToServer(this.f_97732_.getBlockPos());
            pendingServerRefresh = true;
            refreshWaitTicks = 0;
            // Captured after both sends, so it is the cached object pushVisionVisualsToServer has
            // just patched. m_181908_ compares by identity, so only a different cached object ends
            // the wait early, and falling back to this one after 40 calls keeps the edited vision
            // values.
            staleDefinition = RealmClientCache.get(screenDimension, screenRealmId);

            // User-visible hint: the server may reject the request if you lack permission.
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237115_("gui.bgmfieldmod.common.msg.sent_may_be_denied"), true);
            }
        }).m_252987_(middleX, navY, middleW, 20).m_253136_();
        applySaveButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.apply_save")));
        this.m_142416_(applySaveButton);

        // Regenerates the user sound pack, warns when it is not selected, and starts a resource
        // reload. The candidate list is collected only once the future returned by m_91391_
        // completes, so collectBgmCandidates runs after the reload work rather than before it.
        Button reloadSoundsButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.reload_sounds"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237115_("gui.bgmfieldmod.common.msg.reloading"), true);
            }
            UserBgmPack.ensureAndGenerate();
            if (mc.f_91074_ != null && !UserBgmPack.isUserPackSelected()) {
                mc.f_91074_.m_5661_(Component.m_237115_("gui.bgmfieldmod.common.msg.user_pack_not_selected"), false);
            }
            // Reload resources, then refresh the track list on the client thread.
            mc.m_91391_().thenRun(() -> mc.execute(() -> {
                bgmCandidates = collectBgmCandidates();
                rebuildPage();
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(Component.m_237115_("gui.bgmfieldmod.common.msg.reload_done"), true);
                }
            }));
        }).m_252987_(middleX + middleW + 4, navY, middleW, 20).m_253136_();
        reloadSoundsButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.reload_sounds")));
        this.m_142416_(reloadSoundsButton);

        Button nextPageButton = Button.m_253074_(Component.m_237113_(">"), b -> {
            this.page = (this.page + 1) % PAGE_COUNT;
            rebuildPage();
        }).m_252987_(nextX, navY, 20, 20).m_253136_();
        nextPageButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.next_page")));
        this.m_142416_(nextPageButton);

        // Every page builder starts both of its columns at CONTENT_Y below f_97736_.
        int y = this.f_97736_ + CONTENT_Y;

        // Navigation only yields 0..4; the default branch makes any other page value draw the
        // basics.
        switch (page) {
            case 0 -> buildPageBasics(xLeft, xRight, y, colW);
            case 1 -> buildPageVisionAndDisguise(xLeft, xRight, y, colW);
            case 2 -> buildPageParticlesBasic(xLeft, xRight, y, colW);
            case 3 -> buildPageParticlesAdvanced(xLeft, xRight, y, colW);
            case 4 -> buildPagePrecipitation(xLeft, xRight, y, colW);
            default -> buildPageBasics(xLeft, xRight, y, colW);
        }
    }

    /**
     * Precipitation defaults in one place, used on opening before the block entity is read and by
     * the precipitation page's reset. resetAllToDefaults does not call it, so Reset All leaves
     * precipitation as it was.
     */
    private void resetPrecipitationToDefaults() {
        this.currentPrecipEnabled = false;
        this.currentPrecipFieldMode = false;
        this.currentPrecipCenterY = false;
        this.currentPrecipType = PrecipType.RAIN;
        this.currentPrecipColorRgb24 = 0x99BBFF;
        this.currentPrecipDensity = 18;
        this.currentPrecipInterval = 2;
        this.currentPrecipSpreadCm = 1400;
        this.currentPrecipFallSpeedCm = 80;
        this.currentPrecipDriftCm = 6;
    }

    /**
     * The left column holds the reset and four switches, the right column the five numeric sliders
     * and the colour channels. Every control except the reset and the enable switch is gated on
     * vision and precipitation both being on; the enable switch depends on vision alone.
     */
    private void buildPagePrecipitation(int xLeft, int xRight, int y, int colW) {
        final int btnY = y;
        final int btnH = 20;
        final int gap = 22;

        int yL = btnY;
        int yR = btnY;

        // Reset button at top-left (resets only precipitation params)
        Button resetPrecipButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.precip.reset"), b -> {
            // Resets only the precipitation fields and sends the vision payload, which carries
            // them. The rebuild is needed because every widget was created from the old values.
            resetPrecipitationToDefaults();
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft, yL, colW, btnH).m_253136_();
        resetPrecipButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.reset.tooltip")));
        this.m_142416_(resetPrecipButton);
        yL += gap + 4;

        // Precip enable (requires Vision module enabled)
        precipEnabledButton = CycleButton.m_168916_(currentPrecipEnabled)
                .m_168936_(xLeft, yL, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.enabled"), (b, v) -> {
                    // Unlike the other switches on this page it rebuilds, because turning
                    // precipitation on or off changes the gating of every other control here.
                    currentPrecipEnabled = v;
                    pushVisionVisualsToServer();
                    rebuildPage();
                });
        precipEnabledButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.enabled.tooltip")));
        // Gated on vision alone, so precipitation can be switched on and off only while the vision
        // module is enabled.
        precipEnabledButton.f_93623_ = currentVisionEnabled;
        this.m_142416_(precipEnabledButton);
        yL += gap;

        precipFieldModeButton = CycleButton.m_168916_(currentPrecipFieldMode)
                .m_168936_(xLeft, yL, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.field_mode"), (b, v) -> {
                    currentPrecipFieldMode = v;
                    pushVisionVisualsToServer();
                });
        precipFieldModeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.field_mode.tooltip")));
        precipFieldModeButton.f_93623_ = currentVisionEnabled && currentPrecipEnabled;
        this.m_142416_(precipFieldModeButton);
        yL += gap;

        precipHeightModeButton = CycleButton.m_168916_(currentPrecipCenterY)
                .m_168936_(xLeft, yL, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.height_mode"), (b, v) -> {
                    currentPrecipCenterY = v;
                    pushVisionVisualsToServer();
                });
        precipHeightModeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.height_mode.tooltip")));
        precipHeightModeButton.f_93623_ = currentVisionEnabled && currentPrecipEnabled;
        this.m_142416_(precipHeightModeButton);
        yL += gap;

        // The button shows RAIN when currentPrecipType is null; each type carries its own label
        // through PrecipType.label.
        precipTypeButton = new CycleButton.Builder<PrecipType>(t -> t.label())
                .m_168961_(PrecipType.values())
                .m_168948_(currentPrecipType != null ? currentPrecipType : PrecipType.RAIN)
                .m_168936_(xLeft, yL, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.type"), (b, v) -> {
                    currentPrecipType = v;
                    pushVisionVisualsToServer();
                });
        precipTypeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.type.tooltip")));
        precipTypeButton.f_93623_ = currentVisionEnabled && currentPrecipEnabled;
        this.m_142416_(precipTypeButton);

        // Right column sliders
        precipDensitySlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.density"), currentPrecipDensity, 0, 200, v -> {
            currentPrecipDensity = v;
            pushVisionVisualsToServer();
        });
        precipDensitySlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.density.tooltip")));
        this.m_142416_(precipDensitySlider);
        yR += gap;

        // The interval is in ticks, 1 to 40, and its label adds seconds, so 2 ticks reads 0.10s.
        precipIntervalSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.interval"), currentPrecipInterval, 1, 40, v -> {
            currentPrecipInterval = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.precip.interval.value", v, formatSecondsFromTicks(v)));
        precipIntervalSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.interval.tooltip")));
        this.m_142416_(precipIntervalSlider);
        yR += gap;

        // Spread reaches 6400, which formatBlocksFromCm shows as 64.00; the default 1400 reads
        // 14.00.
        precipSpreadSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.spread"), currentPrecipSpreadCm, 0, 6400, v -> {
            currentPrecipSpreadCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.precip.spread.value", v, formatBlocksFromCm(v)));
        precipSpreadSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.spread.tooltip")));
        this.m_142416_(precipSpreadSlider);
        yR += gap;

        precipFallSpeedSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.fall_speed"), currentPrecipFallSpeedCm, 0, 200, v -> {
            currentPrecipFallSpeedCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.precip.fall_speed.value", v, formatBlocksFromCm(v)));
        precipFallSpeedSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.fall_speed.tooltip")));
        this.m_142416_(precipFallSpeedSlider);
        yR += gap;

        precipDriftSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.drift"), currentPrecipDriftCm, 0, 80, v -> {
            currentPrecipDriftCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.precip.drift.value", v, formatBlocksFromCm(v)));
        precipDriftSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.drift.tooltip")));
        this.m_142416_(precipDriftSlider);
        yR += gap + 2;

        // RGB sliders
        int pr = (currentPrecipColorRgb24 >> 16) & 0xFF;
        int pg = (currentPrecipColorRgb24 >> 8) & 0xFF;
        int pb = currentPrecipColorRgb24 & 0xFF;

        // Each channel callback rebuilds the colour from its new value and the other two channels
        // as they are stored now, not as they were when the page was built. With 0x99BBFF stored,
        // moving red to 0x20 gives (0x20 << 16) | (0xBB << 8) | 0xFF = 0x20BBFF.
        precipColorRSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.color_r"), pr, 0, 255, v -> {
            int rr = v;
            int gg = (currentPrecipColorRgb24 >> 8) & 0xFF;
            int bb = currentPrecipColorRgb24 & 0xFF;
            currentPrecipColorRgb24 = (rr << 16) | (gg << 8) | bb;
            pushVisionVisualsToServer();
        });
        precipColorRSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.color_r.tooltip")));
        this.m_142416_(precipColorRSlider);
        yR += gap;

        precipColorGSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.color_g"), pg, 0, 255, v -> {
            int rr = (currentPrecipColorRgb24 >> 16) & 0xFF;
            int gg = v;
            int bb = currentPrecipColorRgb24 & 0xFF;
            currentPrecipColorRgb24 = (rr << 16) | (gg << 8) | bb;
            pushVisionVisualsToServer();
        });
        precipColorGSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.color_g.tooltip")));
        this.m_142416_(precipColorGSlider);
        yR += gap;

        precipColorBSlider = new IntSlider(xRight, yR, colW, btnH, Component.m_237115_("gui.bgmfieldmod.precip.color_b"), pb, 0, 255, v -> {
            int rr = (currentPrecipColorRgb24 >> 16) & 0xFF;
            int gg = (currentPrecipColorRgb24 >> 8) & 0xFF;
            int bb = v;
            currentPrecipColorRgb24 = (rr << 16) | (gg << 8) | bb;
            pushVisionVisualsToServer();
        });
        precipColorBSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.precip.color_b.tooltip")));
        this.m_142416_(precipColorBSlider);

        // Gate enablement
        boolean enabled = currentVisionEnabled && currentPrecipEnabled;
        // This block repeats the gating of the field and height buttons and adds every slider; the
        // type button was gated where it was created and is not listed here.
        if (precipFieldModeButton != null) precipFieldModeButton.f_93623_ = enabled;
        if (precipHeightModeButton != null) precipHeightModeButton.f_93623_ = enabled;
        if (precipDensitySlider != null) precipDensitySlider.f_93623_ = enabled;
        if (precipIntervalSlider != null) precipIntervalSlider.f_93623_ = enabled;
        if (precipSpreadSlider != null) precipSpreadSlider.f_93623_ = enabled;
        if (precipFallSpeedSlider != null) precipFallSpeedSlider.f_93623_ = enabled;
        if (precipDriftSlider != null) precipDriftSlider.f_93623_ = enabled;
        if (precipColorRSlider != null) precipColorRSlider.f_93623_ = enabled;
        if (precipColorGSlider != null) precipColorGSlider.f_93623_ = enabled;
        if (precipColorBSlider != null) precipColorBSlider.f_93623_ = enabled;
    }

    /**
     * Builds music, folder, volume, Y range and Reset All on the left, and the enable switch,
     * priority, shape, radius and colour on the right. The current shape decides whether one
     * radius slider or separate X and Z sliders are created.
     */
    private void buildPageBasics(int xLeft, int xRight, int y, int colW) {
        final int btnY = y;
        final int gap = 22;

        int yL = btnY;
        int yR = btnY;

        trackButton = null;

        Component trackLabel;
        Tooltip trackTooltip = null;

        // The label is cut to the column width less 8 px, and the full id goes into a tooltip so
        // it stays readable when the label is shortened.
        if (currentTrack != null) {
            String full = Component.m_237110_("gui.bgmfieldmod.realm_settings.bgm_track.value", currentTrack).getString();
            trackLabel = ellipsize(full, Math.max(0, colW - 8));
            trackTooltip = Tooltip.m_257550_(
                    Component.m_237110_("gui.bgmfieldmod.realm_settings.bgm_track.tooltip", currentTrack));
        } else {
            trackLabel = Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_track.none");
        }

        // Does nothing while there are no candidates. The SelectionScreen callback stores the
        // picked track, seeds an empty playlist with it in playlist mode, sends the settings and
        // rebuilds so the button label shows the new id.
        trackSelectButton = Button.m_253074_(trackLabel, b -> {
            if (bgmCandidates == null || bgmCandidates.isEmpty()) {
                return;
            }
            Minecraft.m_91087_().m_91152_(new SelectionScreen<>(
                    this,
                    Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_track.select_title"),
                    bgmCandidates,
                    rl -> Component.m_237113_(rl.toString()),
                    rl -> {
                        currentTrack = rl;
                        if (currentBgmMode == RealmDefinition.BgmMode.PLAYLIST && (currentBgmPlaylist == null || currentBgmPlaylist.isEmpty())) {
                            currentBgmPlaylist = new ArrayList<>();
                            currentBgmPlaylist.add(new RealmDefinition.BgmPlaylistEntry(rl, false));
                        }
                        pushSettingsToServer();
                        rebuildPage();
                    }
            ));
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        if (trackTooltip != null) {
            trackSelectButton.m_257544_(trackTooltip);
        }
        this.m_142416_(trackSelectButton);
        yL += gap;

        // Both fields are normalised before the mode button and the playlist summary read them;
        // the summary calls size() on the list.
        if (currentBgmMode == null) {
            currentBgmMode = RealmDefinition.BgmMode.SINGLE;
        }
        if (currentBgmPlaylist == null) {
            currentBgmPlaylist = new ArrayList<>();
        }

        bgmModeButton = new CycleButton.Builder<RealmDefinition.BgmMode>(m ->
                Component.m_237115_(m == RealmDefinition.BgmMode.PLAYLIST
                        ? "gui.bgmfieldmod.realm_settings.bgm_mode.playlist"
                        : "gui.bgmfieldmod.realm_settings.bgm_mode.single"))
                .m_232502_(List.of(RealmDefinition.BgmMode.SINGLE, RealmDefinition.BgmMode.PLAYLIST))
                .m_168948_(currentBgmMode)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_mode"), (b, v) -> {
                    currentBgmMode = v;
                    // Switching to playlist mode with an empty list and a known track adds that
                    // track as the first entry, so the list does not start empty.
                    if (currentBgmMode == RealmDefinition.BgmMode.PLAYLIST && currentBgmPlaylist.isEmpty() && currentTrack != null) {
                        currentBgmPlaylist.add(new RealmDefinition.BgmPlaylistEntry(currentTrack, false));
                    }
                    pushSettingsToServer();
                    rebuildPage();
                });
        bgmModeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_mode.tooltip")));
        this.m_142416_(bgmModeButton);
        yL += gap;

        // The summary is turned into a plain string once per build, so the count only changes on a
        // rebuild, which the editor callback triggers.
        String plSummary = Component.m_237110_("gui.bgmfieldmod.playlist.summary", currentBgmPlaylist.size()).getString();
        // The editor is given currentBgmPlaylist itself; its callback copies the result into a new
        // list before storing and sending it.
        bgmPlaylistEditButton = Button.m_253074_(Component.m_237113_(plSummary), b -> {
            Minecraft.m_91087_().m_91152_(new PlaylistEditorScreen(this, bgmCandidates, currentBgmPlaylist, updated -> {
                currentBgmPlaylist = new ArrayList<>(updated);
                if (currentBgmMode == RealmDefinition.BgmMode.PLAYLIST && currentBgmPlaylist.isEmpty()) {
                }
                pushSettingsToServer();
                rebuildPage();
            }));
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        // Only playlist mode makes the editor button usable; the mode switch rebuilds, so this
        // gating is re-evaluated after every change of mode.
        bgmPlaylistEditButton.f_93623_ = (currentBgmMode == RealmDefinition.BgmMode.PLAYLIST);
        bgmPlaylistEditButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.edit")));
        this.m_142416_(bgmPlaylistEditButton);
        yL += gap;

        // Creates the user pack's sound folder if needed and passes it to
        // Util.m_137581_().m_137644_. An exception from creating the folder or from that call is
        // shown to the player with its message instead of propagating.
        Button openBgmFolderButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.realm_settings.open_bgm_folder"), b -> {
            UserBgmPack.ensureAndGenerate();
            Path packDir = UserBgmPack.getPackDir();
            Path bgmDir = UserBgmPack.getBgmSoundsDir(packDir);
            try {
                Files.createDirectories(bgmDir);
                Util.m_137581_().m_137644_(bgmDir.toFile());
            } catch (Exception e) {
                Minecraft mc = Minecraft.m_91087_();
                if (mc.f_91074_ != null) {
                    mc.f_91074_.m_5661_(Component.m_237110_(
                            "gui.bgmfieldmod.realm_settings.msg.open_folder_failed",
                            e.getMessage()
                    ), true);
                }
            }
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        openBgmFolderButton.m_257544_(Tooltip.m_257550_(
                Component.m_237115_("gui.bgmfieldmod.realm_settings.open_bgm_folder.tooltip")));
        this.m_142416_(openBgmFolderButton);
        yL += gap + 2;

        // Sends the settings on each committed change; nothing else on the page depends on the
        // volume, so no rebuild follows.
        bgmVolumeSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_volume"), currentBgmVolume0to100, 0, 100, v -> {
            currentBgmVolume0to100 = v;
            pushSettingsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.realm_settings.bgm_volume.value", v));
        bgmVolumeSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.bgm_volume.tooltip")));
        this.m_142416_(bgmVolumeSlider);
        yL += gap;

        enabledButton = CycleButton.m_168916_(currentEnabled)
                .m_168936_(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.enabled"), (b, v) -> {
                    currentEnabled = v;
                    pushSettingsToServer();
                });
        enabledButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.enabled.tooltip")));
        this.m_142416_(enabledButton);
        yR += gap;

        priorityBox = new EditBox(this.f_96547_, xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.priority"));
        priorityBox.m_94144_(Integer.toString(currentPriority));
        priorityBox.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.priority.tooltip")));
        // The callback receives the box's text and parses it with tryParseInt. Text such as " 7 "
        // gives 7 and "-3" gives -3 and both are sent at once, while blank text or "abc" leaves
        // currentPriority unchanged and sends nothing.
        priorityBox.m_94151_(s -> {
            Integer v = tryParseInt(s);
            if (v != null) {
                currentPriority = v;
                pushSettingsToServer();
            }
        });
        this.m_142416_(priorityBox);
        yR += gap;

        // Both the label formatter and the stored shape treat null as CIRCLE. A change of shape
        // never shrinks the stored extent, and the rebuild at the end swaps the radius sliders for
        // the new shape.
        shapeButton = CycleButton.m_168894_((RealmDefinition.Shape s) -> {
            RealmDefinition.Shape shape = (s != null ? s : RealmDefinition.Shape.CIRCLE);
            String key = (shape == RealmDefinition.Shape.BOX ? "box" : "circle");
            return Component.m_237115_("gui.bgmfieldmod.realm_settings.shape." + key);
        })
                .m_232502_(List.of(RealmDefinition.Shape.CIRCLE, RealmDefinition.Shape.BOX))
                .m_168948_(currentShape != null ? currentShape : RealmDefinition.Shape.CIRCLE)
                .m_168936_(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.shape"), (b, v) -> {
                    currentShape = (v != null ? v : RealmDefinition.Shape.CIRCLE);
                    if (currentShape == RealmDefinition.Shape.BOX) {
                        // Keep a sane XZ representation even if it was a circle before.
                        if (currentRadiusX <= 0 && currentRadiusZ <= 0) {
                            // When neither the X nor the Z radius is positive, the box takes the
                            // single radius for both.
                            currentRadiusX = currentRadius;
                            currentRadiusZ = currentRadius;
                        }
                        // The radius becomes the largest of the three, so with radius 24, X 10 and
                        // Z 30 it becomes 30.
                        currentRadius = Math.max(currentRadius, Math.max(currentRadiusX, currentRadiusZ));
                    } else {
                        // Circle: single radius
                        int r = Math.max(currentRadius, Math.max(currentRadiusX, currentRadiusZ));
                        // Going back to a circle uses the largest of the three radii for all of
                        // them, so a box with X 10 and Z 30 becomes a circle of radius 30.
                        currentRadius = r;
                        currentRadiusX = r;
                        currentRadiusZ = r;
                    }
                    pushSettingsToServer();
                    rebuildPage();
                });
        shapeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.shape.tooltip")));
        this.m_142416_(shapeButton);
        yR += gap;

        RealmDefinition.Shape shapeNow = (currentShape != null ? currentShape : RealmDefinition.Shape.CIRCLE);
        if (shapeNow == RealmDefinition.Shape.BOX) {
            // In box mode moving X or Z can raise currentRadius but never lowers it: with radius
            // 30, setting X to 10 and Z to 20 leaves it at 30.
            radiusXSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.radius_x"), currentRadiusX, 0, RealmDefinition.MAX_RADIUS, v -> {
                currentRadiusX = v;
                currentRadius = Math.max(currentRadius, Math.max(currentRadiusX, currentRadiusZ));
                pushSettingsToServer();
            });
            radiusXSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.radius_x.tooltip")));
            this.m_142416_(radiusXSlider);
            yR += gap;

            radiusZSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.radius_z"), currentRadiusZ, 0, RealmDefinition.MAX_RADIUS, v -> {
                currentRadiusZ = v;
                currentRadius = Math.max(currentRadius, Math.max(currentRadiusX, currentRadiusZ));
                pushSettingsToServer();
            });
            radiusZSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.radius_z.tooltip")));
            this.m_142416_(radiusZSlider);
            yR += gap;
        } else {
            // The circle slider writes all three radii, so a later switch to box starts from equal
            // X and Z values.
            radiusSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.radius"), currentRadius, 0, RealmDefinition.MAX_RADIUS, v -> {
                currentRadius = v;
                currentRadiusX = v;
                currentRadiusZ = v;
                pushSettingsToServer();
            });
            radiusSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.radius.tooltip")));
            this.m_142416_(radiusSlider);
            yR += gap;
        }

        Minecraft mc = Minecraft.m_91087_();
        // -64 and 320 are used when f_91073_ is null; otherwise both come from the level, with 1
        // subtracted from the upper one. The lambdas below capture these values, so they hold the
        // bounds of this build.
        int worldMinY = mc.f_91073_ != null ? mc.f_91073_.m_141937_() : -64;
        int worldMaxY = mc.f_91073_ != null ? (mc.f_91073_.m_151558_() - 1) : 320;

        yRangeEnabledButton = CycleButton.m_168916_(currentYRangeEnabled)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.y_range"), (b, v) -> {
                    boolean wasEnabled = currentYRangeEnabled;
                    currentYRangeEnabled = v;

                    // When turning it on, default to full-world height.
                    if (currentYRangeEnabled && !wasEnabled) {
                        // Only the change from off to on resets the bounds; turning the range off
                        // leaves minY and maxY as they were, and they are still sent.
                        currentMinY = worldMinY;
                        currentMaxY = worldMaxY;
                    }

                    pushSettingsToServer();
                    rebuildPage();
                });
        yRangeEnabledButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.y_range.tooltip")));
        this.m_142416_(yRangeEnabledButton);
        yL += gap;

        // Raising min above max pulls max along, and the rebuild moves the max slider to match:
        // min 100 with max 80 stores 100 for both. The max slider's callback mirrors this
        // downward.
        minYSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.min_y"), currentMinY, worldMinY, worldMaxY, v -> {
            currentMinY = v;
            if (currentMinY > currentMaxY) {
                currentMaxY = currentMinY;
            }
            pushSettingsToServer();
            rebuildPage();
        });
        minYSlider.f_93623_ = currentYRangeEnabled;
        minYSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.min_y.tooltip")));
        this.m_142416_(minYSlider);
        yL += gap;

        maxYSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.realm_settings.max_y"), currentMaxY, worldMinY, worldMaxY, v -> {
            currentMaxY = v;
            if (currentMaxY < currentMinY) {
                currentMinY = currentMaxY;
            }
            pushSettingsToServer();
            rebuildPage();
        });
        maxYSlider.f_93623_ = currentYRangeEnabled;
        maxYSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.max_y.tooltip")));
        this.m_142416_(maxYSlider);
        yL += gap;

        yR += gap + 2;

        int r = (currentRgb24 >> 16) & 0xFF;
        int g = (currentRgb24 >> 8) & 0xFF;
        int b = currentRgb24 & 0xFF;

        // Same channel merge as the precipitation colour, applied to currentRgb24 and sent with
        // the settings instead of the vision payload.
        rSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.common.r"), r, 0, 255, v -> {
            int rr = v;
            int gg = (currentRgb24 >> 8) & 0xFF;
            int bb = currentRgb24 & 0xFF;
            currentRgb24 = (rr << 16) | (gg << 8) | bb;
            pushSettingsToServer();
        });
        rSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.color_r.tooltip")));
        this.m_142416_(rSlider);
        yR += gap;

        gSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.common.g"), g, 0, 255, v -> {
            int rr = (currentRgb24 >> 16) & 0xFF;
            int gg = v;
            int bb = currentRgb24 & 0xFF;
            currentRgb24 = (rr << 16) | (gg << 8) | bb;
            pushSettingsToServer();
        });
        gSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.color_g.tooltip")));
        this.m_142416_(gSlider);
        yR += gap;

        bSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.common.b"), b, 0, 255, v -> {
            int rr = (currentRgb24 >> 16) & 0xFF;
            int gg = (currentRgb24 >> 8) & 0xFF;
            int bb = v;
            currentRgb24 = (rr << 16) | (gg << 8) | bb;
            pushSettingsToServer();
        });
        bSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.realm_settings.color_b.tooltip")));
        this.m_142416_(bSlider);

        yL += gap + 2;
        // resetAllToDefaults touches fields of both payloads, so both push methods run before the
        // rebuild.
        Button resetAllButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.reset_all"), b2 -> {
            resetAllToDefaults();
            pushSettingsToServer();
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        resetAllButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.reset_all")));
        this.m_142416_(resetAllButton);
        yR += gap + 2;
    }

    /**
     * The left column holds the two disguise buttons and the vision switches; the right column
     * holds strength, sky and range controls and the ramps, followed by a preset row with Reset
     * Visual beside it on the left. Widgets are created without gating here, so
     * updateVisionUiEnabled gates them all at the end.
     */
    private void buildPageVisionAndDisguise(int xLeft, int xRight, int y, int colW) {
        final int btnY = y;
        final int gap = 22;

        int yL = btnY;
        int yR = btnY;

        // The disguise buttons only send a request with the block position; no local field
        // changes, so no rebuild follows.
        Button disguiseFromHeldButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.disguise.from_held"), b -> {
            RealmNetwork.sendUpdateDisguiseFromHeldToServer(this.f_97732_.getBlockPos());
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        disguiseFromHeldButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.disguise.from_held.tooltip")));
        this.m_142416_(disguiseFromHeldButton);
        yL += gap;

        Button disguiseClearButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.disguise.clear"), b -> {
            RealmNetwork.sendClearDisguiseToServer(this.f_97732_.getBlockPos());
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        disguiseClearButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.disguise.clear.tooltip")));
        this.m_142416_(disguiseClearButton);
        yL += gap + 4;

        // Vision module toggles
        visionEnabledButton = CycleButton.m_168916_(currentVisionEnabled)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.enabled"), (b, v) -> {
                    // Toggles on this page update gating in place instead of rebuilding, because
                    // no widget appears or disappears here; each calls only the helpers whose
                    // inputs it changed.
                    currentVisionEnabled = v;
                    pushVisionVisualsToServer();
                    updateVisionUiEnabled();
                    updateParticleUiEnabled();
                });
        visionEnabledButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.enabled.tooltip")));
        this.m_142416_(visionEnabledButton);
        yL += gap;

        visionFogButton = CycleButton.m_168916_(currentVisionFog)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.fog"), (b, v) -> {
                    currentVisionFog = v;
                    pushVisionVisualsToServer();
                });
        visionFogButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.fog.tooltip")));
        this.m_142416_(visionFogButton);
        yL += gap;

        visionOverlayButton = CycleButton.m_168916_(currentVisionOverlay)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.overlay"), (b, v) -> {
                    currentVisionOverlay = v;
                    pushVisionVisualsToServer();
                });
        visionOverlayButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.overlay.tooltip")));
        this.m_142416_(visionOverlayButton);
        yL += gap;

        visionSkyTintButton = CycleButton.m_168916_(currentVisionSkyTint)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.sky_tint"), (b, v) -> {
                    currentVisionSkyTint = v;
                    pushVisionVisualsToServer();
                    updateVisionUiEnabled();
                });
        visionSkyTintButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.sky_tint.tooltip")));
        this.m_142416_(visionSkyTintButton);
        yL += gap;

        visionSkyGradientButton = CycleButton.m_168916_(currentVisionSkyGradient)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.sky_gradient"), (b, v) -> {
                    currentVisionSkyGradient = v;
                    pushVisionVisualsToServer();
                });
        visionSkyGradientButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.sky_gradient.tooltip")));
        this.m_142416_(visionSkyGradientButton);
        yL += gap;

        visionRangeVisualButton = CycleButton.m_168916_(currentVisionRangeVisual)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.range_visual"), (b, v) -> {
                    currentVisionRangeVisual = v;
                    pushVisionVisualsToServer();
                    updateVisionUiEnabled();
                });
        visionRangeVisualButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.range_visual.tooltip")));
        this.m_142416_(visionRangeVisualButton);
        yL += gap;

        visionParticlesButton = CycleButton.m_168916_(currentVisionParticles)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.particles"), (b, v) -> {
                    currentVisionParticles = v;
                    pushVisionVisualsToServer();
                    updateParticleUiEnabled();
                });
        visionParticlesButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.particles.tooltip")));
        this.m_142416_(visionParticlesButton);
        // right column sliders (anchored to top)
        visionStrengthSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.strength"), currentVisionStrength, 0, 100, v -> {
            currentVisionStrength = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.strength.value", v));
        visionStrengthSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.strength.tooltip")));
        this.m_142416_(visionStrengthSlider);
        yR += gap;

        visionSkyStrengthSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.sky_strength"), currentVisionSkyStrength, 0, 100, v -> {
            currentVisionSkyStrength = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.sky_strength.value", v));
        visionSkyStrengthSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.sky_strength.tooltip")));
        this.m_142416_(visionSkyStrengthSlider);
        yR += gap;

        // Using the realm colour disables the custom colour editor, so this toggle re-runs the
        // vision gating.
        visionSkyUseRealmColorButton = CycleButton.m_168916_(currentVisionSkyUseRealmColor)
                .m_168936_(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.sky_use_realm_color"), (b, v) -> {
                    currentVisionSkyUseRealmColor = v;
                    pushVisionVisualsToServer();
                    updateVisionUiEnabled();
                });
        visionSkyUseRealmColorButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.sky_use_realm_color.tooltip")));
        this.m_142416_(visionSkyUseRealmColorButton);
        yR += gap;

        visionSkyColorEditButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.vision.sky_color_edit"), b -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc != null) {
                // Storing a colour also turns the realm-colour flag off, since the editor button
                // is only usable while that flag is false.
                mc.m_91152_(new SkyColorScreen(this, currentVisionSkyColorRgb24, rgb24 -> {
                    currentVisionSkyUseRealmColor = false;
                    currentVisionSkyColorRgb24 = rgb24;
                    pushVisionVisualsToServer();
                    // Rebuild to reflect the new summary/label and disabled state.
                    rebuildPage();
                }));
            }
        }).m_252987_(xRight, yR, colW, 20).m_253136_();
        visionSkyColorEditButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.sky_color_edit.tooltip")));
        this.m_142416_(visionSkyColorEditButton);
        yR += gap;

        visionRangeStrengthSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.range_strength"), currentVisionRangeStrength, 0, 100, v -> {
            currentVisionRangeStrength = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.range_strength.value", v));
        visionRangeStrengthSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.range_strength.tooltip")));
        this.m_142416_(visionRangeStrengthSlider);
        yR += gap;

        // The range height is in blocks, 2 to 256, and is shown without conversion.
        visionRangeHeightSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.range_height"), currentVisionRangeHeightBlocks, 2, 256, v -> {
            currentVisionRangeHeightBlocks = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.range_height.value", v));
        visionRangeHeightSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.range_height.tooltip")));
        this.m_142416_(visionRangeHeightSlider);
        yR += gap;

        visionRangeUseRealmColorButton = CycleButton.m_168916_(currentVisionRangeUseRealmColor)
                .m_168936_(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.range_use_realm_color"), (b, v) -> {
                    currentVisionRangeUseRealmColor = v;
                    pushVisionVisualsToServer();
                });
        visionRangeUseRealmColorButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.range_use_realm_color.tooltip")));
        this.m_142416_(visionRangeUseRealmColorButton);
        yR += gap;

        // Ramps are in ticks from 1 to 400 and their labels add seconds, so 20 ticks reads 1.00s
        // and 400 reads 20.00s.
        visionRampUpSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.ramp_up"), currentVisionRampUpTicks, 1, 400, v -> {
            currentVisionRampUpTicks = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.ramp_up.value", v, formatSecondsFromTicks(v)));
        visionRampUpSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.ramp_up.tooltip")));
        this.m_142416_(visionRampUpSlider);
        yR += gap;

        visionRampDownSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.ramp_down"), currentVisionRampDownTicks, 1, 400, v -> {
            currentVisionRampDownTicks = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.vision.ramp_down.value", v, formatSecondsFromTicks(v)));
        visionRampDownSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.ramp_down.tooltip")));
        this.m_142416_(visionRampDownSlider);
        yR += gap + 2;

        // Visual quick preset row
        int applyW = Math.min(70, Math.max(50, colW / 3));
        // For a 195 px column applyW is min(70, max(50, 65)) = 65 and presetW is max(90, 195 - 65
        // - 6) = 124, which puts the Apply button 130 px right of xRight.
        int presetW = Math.max(90, colW - applyW - 6);
        visualPresetButton = new CycleButton.Builder<VisualPreset>(VisualPreset::label)
                .m_168961_(VisualPreset.values())
                .m_168948_(selectedVisualPreset)
                .m_168936_(xRight, yR, presetW, 20, Component.m_237115_("gui.bgmfieldmod.vision.preset"), (b, v) -> {
                    selectedVisualPreset = v;
                });
        visualPresetButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.preset.tooltip")));
        this.m_142416_(visualPresetButton);

        Button applyVisualPresetButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.apply"), b -> {
            // Apply copies the chosen preset into the vision fields and sends them; the rebuild
            // shows the new values on every slider.
            applyVisualPreset(selectedVisualPreset);
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xRight + presetW + 6, yR, applyW, 20).m_253136_();
        applyVisualPresetButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.apply_preset")));
        this.m_142416_(applyVisualPresetButton);

        // By this point yR is 200 below the start, just under the last left-column toggle at 180,
        // so the reset shares the preset row in the left column.
        Button resetVisualButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.vision.reset"), b -> {
            resetVisualToDefaults();
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft, yR, colW, 20).m_253136_();
        resetVisualButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.vision.reset.tooltip")));
        this.m_142416_(resetVisualButton);

        updateVisionUiEnabled();
    }

    /**
     * The toggle, reset and density preset row are always built; the appearance preset, type
     * selector, field mode and the right-column sliders exist only while vision and particles are
     * both on.
     */
    private void buildPageParticlesBasic(int xLeft, int xRight, int y, int colW) {
        final int gap = 22;

        int yL = y;
        int yR = y;
        // Unlike on the vision page this toggle rebuilds, because most of this page is built only
        // while particles are on.
        visionParticlesButton = CycleButton.m_168916_(currentVisionParticles)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.title"), (b, v) -> {
                    currentVisionParticles = v;
                    pushVisionVisualsToServer();
                    rebuildPage();
                });
        visionParticlesButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.enabled.tooltip")));
        this.m_142416_(visionParticlesButton);
        // Gated on vision alone; the reset and Apply buttons of this page are never gated.
        visionParticlesButton.f_93623_ = currentVisionEnabled;
        yL += gap;

        Button resetParticlesBasicButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.particles.reset_basic"), b -> {
            resetParticlesBasicToDefaults();
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        resetParticlesBasicButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.reset_basic.tooltip")));
        this.m_142416_(resetParticlesBasicButton);
        yL += gap;

        // Quick density presets
        int applyW = Math.min(70, Math.max(50, colW / 3));
        int presetW = Math.max(90, colW - applyW - 6);
        particleDensityPresetButton = new CycleButton.Builder<ParticleDensityPreset>(ParticleDensityPreset::label)
                .m_168961_(ParticleDensityPreset.values())
                .m_168948_(selectedParticleDensityPreset)
                .m_168936_(xLeft, yL, presetW, 20, Component.m_237115_("gui.bgmfieldmod.particles.density_preset"), (b, v) -> {
                    selectedParticleDensityPreset = v;
                });
        particleDensityPresetButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.density_preset.tooltip")));
        particleDensityPresetButton.f_93623_ = currentVisionEnabled;
        this.m_142416_(particleDensityPresetButton);

        Button applyParticlePresetButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.apply"), b -> {
            applyParticleDensityPreset(selectedParticleDensityPreset);
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft + presetW + 6, yL, applyW, 20).m_253136_();
        applyParticlePresetButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.apply_preset")));
        this.m_142416_(applyParticlePresetButton);
        yL += gap + 4;

        // Stopping here leaves the later widget fields null, which the gating helpers skip.
        if (!currentVisionEnabled || !currentVisionParticles) {
            return;
        }

        // Appearance preset (curated)
        if (!particlePresets.isEmpty()) {
            // The button starts on the preset whose id equals the current particle, or on the
            // first preset when none matches. That fallback only changes what is shown, because
            // the particle is set only in the callback.
            ParticlePreset initial = particlePresets.get(0);
            for (ParticlePreset p : particlePresets) {
                if (p.particleId != null && p.particleId.equals(currentVisionParticleId)) {
                    initial = p;
                    break;
                }
            }

            visionParticlePresetButton = new CycleButton.Builder<ParticlePreset>(ParticlePreset::label)
                    .m_232502_(particlePresets)
                    .m_168948_(initial)
                    .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.common.preset"), (b, v) -> {
                        // A preset without an id is ignored; a chosen preset replaces the
                        // particle, and the rebuild then shows it in the type selector.
                        if (v != null && v.particleId != null) {
                            currentVisionParticleId = v.particleId;
                            pushVisionVisualsToServer();
                            updateParticleUiEnabled();
                            rebuildPage();
                        }
                    });
            visionParticlePresetButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.appearance_preset.tooltip")));
            this.m_142416_(visionParticlePresetButton);
        }
        yL += gap;

        // Particle type selector (full).
        if (!particleCandidates.isEmpty()) {
            // Same rule as in m_7856_: a null particle, or one found neither among the candidates
            // nor among the presets, is replaced by the first sorted candidate, and the
            // replacement is stored.
            ResourceLocation initialId = currentVisionParticleId;
            if (initialId == null || !particleCandidates.contains(initialId) && !isPresetParticle(initialId)) {
                initialId = particleCandidates.get(0);
            }
            currentVisionParticleId = initialId;

            String full = Component.m_237110_("gui.bgmfieldmod.particles.particle_type.value", initialId).getString();
            Component label = ellipsize(full, Math.max(0, colW - 8));
            // The selector lists only the simple candidates; a particle that only the preset list
            // offers is chosen through the preset button.
            visionParticleTypeSelectButton = Button.m_253074_(label, b -> {
                if (particleCandidates == null || particleCandidates.isEmpty()) {
                    return;
                }
                Minecraft.m_91087_().m_91152_(new SelectionScreen<>(
                        this,
                        Component.m_237115_("gui.bgmfieldmod.particles.particle_type.select_title"),
                        particleCandidates,
                        rl -> Component.m_237113_(rl.toString()),
                        rl -> {
                            currentVisionParticleId = rl;
                            pushVisionVisualsToServer();
                            rebuildPage();
                        }
                ));
            }).m_252987_(xLeft, yL, colW, 20).m_253136_();
            visionParticleTypeSelectButton.m_257544_(Tooltip.m_257550_(Component.m_237110_("gui.bgmfieldmod.particles.particle_type.tooltip", initialId)));
            this.m_142416_(visionParticleTypeSelectButton);
        }
        yL += gap;

        // Field mode
        visionParticleFieldModeButton = CycleButton.m_168916_(currentVisionParticleFieldMode)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.field_mode"), (b, v) -> {
                    currentVisionParticleFieldMode = v;
                    pushVisionVisualsToServer();
                });
        visionParticleFieldModeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.field_mode.tooltip")));
        this.m_142416_(visionParticleFieldModeButton);

        // Right column (anchored to top)
        yR = y;

        // Count
        visionParticleCountSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.count"), currentVisionParticleCount, 0, 1000, v -> {
            // Count ranges from 0 to 1000 and its label shows the raw number.
            currentVisionParticleCount = v;
            pushVisionVisualsToServer();
        });
        visionParticleCountSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.count.tooltip")));
        this.m_142416_(visionParticleCountSlider);
        yR += gap;

        // Interval
        visionParticleIntervalSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.interval"), currentVisionParticleInterval, 1, 40, v -> {
            currentVisionParticleInterval = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.interval.value", v, formatSecondsFromTicks(v)));
        visionParticleIntervalSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.interval.tooltip")));
        this.m_142416_(visionParticleIntervalSlider);
        yR += gap;

        // Dust size slider; switches to dust if the current particle can't be sized.
        visionParticleDustScaleSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.dust_size"), currentVisionParticleDustScale100, 10, 400, v -> {
            currentVisionParticleDustScale100 = v;
            // Changing the size while the particle is neither dust-like nor rising switches it to
            // dust and rebuilds, so the type button shows dust; the send after that carries the
            // new id.
            if (!isDustLikeParticle(currentVisionParticleId) && !isCustomColorParticle(currentVisionParticleId) && DUST_ID != null) {
                currentVisionParticleId = DUST_ID;
                rebuildPage();
            }
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.dust_size.value", v));
        visionParticleDustScaleSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.dust_size.tooltip")));
        this.m_142416_(visionParticleDustScaleSlider);
        yR += gap + 2;

        // RGB sliders
        int pr = (currentVisionParticleColorRgb24 >> 16) & 0xFF;
        int pg = (currentVisionParticleColorRgb24 >> 8) & 0xFF;
        int pb = currentVisionParticleColorRgb24 & 0xFF;

        // The new channel is merged with the stored others, then
        // ensureColorCapableParticleSelected switches to dust if the current particle is not
        // colour-capable, so the id sent alongside the colour is always one isColorCapableParticle
        // accepts.
        visionParticleColorRSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.color_r"), pr, 0, 255, v -> {
            int rr = v;
            int gg = (currentVisionParticleColorRgb24 >> 8) & 0xFF;
            int bb = currentVisionParticleColorRgb24 & 0xFF;
            currentVisionParticleColorRgb24 = (rr << 16) | (gg << 8) | bb;
            ensureColorCapableParticleSelected();
            pushVisionVisualsToServer();
        });
        visionParticleColorRSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.color_r.tooltip")));
        this.m_142416_(visionParticleColorRSlider);
        yR += gap;

        visionParticleColorGSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.color_g"), pg, 0, 255, v -> {
            int rr = (currentVisionParticleColorRgb24 >> 16) & 0xFF;
            int gg = v;
            int bb = currentVisionParticleColorRgb24 & 0xFF;
            currentVisionParticleColorRgb24 = (rr << 16) | (gg << 8) | bb;
            ensureColorCapableParticleSelected();
            pushVisionVisualsToServer();
        });
        visionParticleColorGSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.color_g.tooltip")));
        this.m_142416_(visionParticleColorGSlider);
        yR += gap;

        visionParticleColorBSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.color_b"), pb, 0, 255, v -> {
            int rr = (currentVisionParticleColorRgb24 >> 16) & 0xFF;
            int gg = (currentVisionParticleColorRgb24 >> 8) & 0xFF;
            int bb = v;
            currentVisionParticleColorRgb24 = (rr << 16) | (gg << 8) | bb;
            ensureColorCapableParticleSelected();
            pushVisionVisualsToServer();
        });
        visionParticleColorBSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.color_b.tooltip")));
        this.m_142416_(visionParticleColorBSlider);
        yR += gap;

        // Cluster spread
        visionParticleSpreadSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.cluster_spread"), currentVisionParticleSpreadCm, 0, 400, v -> {
            // Cluster spread runs from 0 to 400, which reads at most 4.00 on the label.
            currentVisionParticleSpreadCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.cluster_spread.value", v, formatBlocksFromCm(v)));
        visionParticleSpreadSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.cluster_spread.tooltip")));
        this.m_142416_(visionParticleSpreadSlider);

        // Particle gating is applied once every widget of this page exists.
        updateParticleUiEnabled();
    }

    /**
     * Gates every particle widget on vision and particles both being on. Fields of widgets that
     * are not on the current page are null after the rebuild and are skipped.
     */
    private void updateParticleUiEnabled() {
        final boolean particlesEnabled = currentVisionEnabled && currentVisionParticles;
        boolean dust = DUST_ID != null && currentVisionParticleId != null && currentVisionParticleId.equals(DUST_ID);

        if (visionParticlePresetButton != null) visionParticlePresetButton.f_93623_ = particlesEnabled;
        if (visionParticleTypeButton != null) visionParticleTypeButton.f_93623_ = particlesEnabled;
        if (visionParticleTypeSelectButton != null) visionParticleTypeSelectButton.f_93623_ = particlesEnabled;
        if (visionParticleFieldModeButton != null) visionParticleFieldModeButton.f_93623_ = particlesEnabled;
        if (visionParticleCountSlider != null) visionParticleCountSlider.f_93623_ = particlesEnabled;
        if (visionParticleIntervalSlider != null) visionParticleIntervalSlider.f_93623_ = particlesEnabled;
        if (visionParticleSpreadSlider != null) visionParticleSpreadSlider.f_93623_ = particlesEnabled;
        if (visionParticleSpeedSlider != null) visionParticleSpeedSlider.f_93623_ = particlesEnabled;
        if (visionParticleYOffsetSlider != null) visionParticleYOffsetSlider.f_93623_ = particlesEnabled;
        if (visionParticleSpreadJitterSlider != null) visionParticleSpreadJitterSlider.f_93623_ = particlesEnabled;
        if (visionParticleSpeedJitterSlider != null) visionParticleSpeedJitterSlider.f_93623_ = particlesEnabled;
        if (visionParticleVerticalSpreadSlider != null) visionParticleVerticalSpreadSlider.f_93623_ = particlesEnabled;
        if (visionParticleVerticalSpreadJitterSlider != null) visionParticleVerticalSpreadJitterSlider.f_93623_ = particlesEnabled;
        if (visionParticleCenterBiasSlider != null) visionParticleCenterBiasSlider.f_93623_ = particlesEnabled;
        if (visionParticleCenterBiasJitterSlider != null) visionParticleCenterBiasJitterSlider.f_93623_ = particlesEnabled;
        if (visionParticleDustScaleSlider != null) visionParticleDustScaleSlider.f_93623_ = particlesEnabled;
        if (visionParticleColorRSlider != null) visionParticleColorRSlider.f_93623_ = particlesEnabled;
        if (visionParticleColorGSlider != null) visionParticleColorGSlider.f_93623_ = particlesEnabled;
        if (visionParticleColorBSlider != null) visionParticleColorBSlider.f_93623_ = particlesEnabled;
    }

    /**
     * True only for dust and dust_color_transition; null gives false.
     */
    private boolean isDustLikeParticle(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return (DUST_ID != null && DUST_ID.equals(id))
                || (DUST_COLOR_TRANSITION_ID != null && DUST_COLOR_TRANSITION_ID.equals(id));
    }

    /**
     * Rising particles, as ModParticles.isRisingParticle reports them, take a colour and also pick
     * the rising layout on the advanced page.
     */
    private boolean isCustomColorParticle(ResourceLocation id) {
        return ModParticles.isRisingParticle(id);
    }

    /**
     * The particles whose colour the RGB sliders may set: the dust pair, the two effect ids and
     * the rising particles. Null is not colour-capable.
     */
    private boolean isColorCapableParticle(ResourceLocation id) {
        if (id == null) {
            return false;
        }
        return isDustLikeParticle(id)
                || (ENTITY_EFFECT_ID != null && ENTITY_EFFECT_ID.equals(id))
                || (AMBIENT_ENTITY_EFFECT_ID != null && AMBIENT_ENTITY_EFFECT_ID.equals(id))
                || isCustomColorParticle(id);
    }

    /**
     * Called from the colour channel callbacks. A colour-capable particle is left alone; any other
     * is replaced by dust and the page rebuilt so every label shows dust.
     */
    private void ensureColorCapableParticleSelected() {
        if (isColorCapableParticle(currentVisionParticleId)) {
            return;
        }
        if (DUST_ID != null) {
            currentVisionParticleId = DUST_ID;
            rebuildPage();
        }
    }

    /**
     * Fog, overlay, sky tint, range and particle switches, strength and ramps need vision. Sky
     * gradient, sky strength and the realm-colour switch also need sky tint, and the colour editor
     * additionally needs the realm-colour flag off. Range strength, height and colour need the
     * range visual. The vision switch itself is never gated.
     */
    private void updateVisionUiEnabled() {
        boolean visionActive = currentVisionEnabled;

        if (visionFogButton != null) visionFogButton.f_93623_ = visionActive;
        if (visionOverlayButton != null) visionOverlayButton.f_93623_ = visionActive;
        if (visionSkyTintButton != null) visionSkyTintButton.f_93623_ = visionActive;

        boolean skyActive = visionActive && currentVisionSkyTint;
        if (visionSkyGradientButton != null) visionSkyGradientButton.f_93623_ = skyActive;
        if (visionRangeVisualButton != null) visionRangeVisualButton.f_93623_ = visionActive;

        if (visionSkyUseRealmColorButton != null) visionSkyUseRealmColorButton.f_93623_ = skyActive;
        if (visionSkyColorEditButton != null) {
            visionSkyColorEditButton.f_93623_ = skyActive && !currentVisionSkyUseRealmColor;
        }

        if (visionParticlesButton != null) visionParticlesButton.f_93623_ = visionActive;

        if (visionStrengthSlider != null) visionStrengthSlider.f_93623_ = visionActive;
        if (visionSkyStrengthSlider != null) visionSkyStrengthSlider.f_93623_ = skyActive;
        if (visionRangeStrengthSlider != null) visionRangeStrengthSlider.f_93623_ = (visionActive && currentVisionRangeVisual);
        if (visionRangeHeightSlider != null) visionRangeHeightSlider.f_93623_ = (visionActive && currentVisionRangeVisual);
        if (visionRangeUseRealmColorButton != null) visionRangeUseRealmColorButton.f_93623_ = (visionActive && currentVisionRangeVisual);
        if (visionRampUpSlider != null) visionRampUpSlider.f_93623_ = visionActive;
        if (visionRampDownSlider != null) visionRampDownSlider.f_93623_ = visionActive;
    }

    /**
     * Only the particle toggle and the reset are always present. With particles on, a rising
     * particle gets its own left column and a reduced right column; any other particle gets the
     * generic speed, offset and jitter sliders.
     */
    private void buildPageParticlesAdvanced(int xLeft, int xRight, int y, int colW) {
        final int gap = 22;

        int yL = y;
        int yR = y;

        visionParticlesButton = CycleButton.m_168916_(currentVisionParticles)
                .m_168936_(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.vision.particles"), (b, v) -> {
                    currentVisionParticles = v;
                    pushVisionVisualsToServer();
                    rebuildPage();
                });
        visionParticlesButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.enabled.tooltip")));
        this.m_142416_(visionParticlesButton);
        visionParticlesButton.f_93623_ = currentVisionEnabled;
        yL += gap;

        Button resetParticlesAdvancedButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.particles.reset_advanced"), b -> {
            resetParticlesAdvancedToDefaults();
            pushVisionVisualsToServer();
            rebuildPage();
        }).m_252987_(xLeft, yL, colW, 20).m_253136_();
        resetParticlesAdvancedButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.reset_advanced.tooltip")));
        this.m_142416_(resetParticlesAdvancedButton);
        yL += gap + 4;

        if (!currentVisionEnabled || !currentVisionParticles) {
            return;
        }

        // isCustomColorParticle doubles as the rising test here, so any particle ModParticles
        // reports as rising chooses this layout.
        boolean rising = isCustomColorParticle(currentVisionParticleId);

        if (rising) {
            // Rising-specific controls
            visionParticleRiseUpSpeedSlider = new IntSlider(xLeft, yL, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.rise.up_speed"),
                    currentVisionParticleRiseUpSpeedCm, 0, 60, v -> {
                currentVisionParticleRiseUpSpeedCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.rise.up_speed.value", v, formatBlocksFromCm(v)));
            visionParticleRiseUpSpeedSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.rise.up_speed.tooltip")));
            this.m_142416_(visionParticleRiseUpSpeedSlider);
            yL += gap;

            visionParticleRiseDriftSlider = new IntSlider(xLeft, yL, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.rise.drift"),
                    currentVisionParticleRiseDriftCm, 0, 40, v -> {
                currentVisionParticleRiseDriftCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.rise.drift.value", v, formatBlocksFromCm(v)));
            visionParticleRiseDriftSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.rise.drift.tooltip")));
            this.m_142416_(visionParticleRiseDriftSlider);
            yL += gap;

            visionParticleRiseLifetimeMinSlider = new IntSlider(xLeft, yL, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.rise.life_min"),
                    currentVisionParticleRiseLifetimeMinTicks, 5, 200, v -> {
                currentVisionParticleRiseLifetimeMinTicks = v;
                // Min and max lifetime push each other so min never exceeds max: raising min to 50
                // while max is 38 stores 50 for both. No rebuild runs, so the other slider shows
                // its old value until the page is rebuilt.
                if (currentVisionParticleRiseLifetimeMaxTicks < currentVisionParticleRiseLifetimeMinTicks) {
                    currentVisionParticleRiseLifetimeMaxTicks = currentVisionParticleRiseLifetimeMinTicks;
                }
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.rise.life_min.value", v, formatSecondsFromTicks(v)));
            visionParticleRiseLifetimeMinSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.rise.life_min.tooltip")));
            this.m_142416_(visionParticleRiseLifetimeMinSlider);
            yL += gap;

            visionParticleRiseLifetimeMaxSlider = new IntSlider(xLeft, yL, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.rise.life_max"),
                    currentVisionParticleRiseLifetimeMaxTicks, 5, 200, v -> {
                currentVisionParticleRiseLifetimeMaxTicks = v;
                if (currentVisionParticleRiseLifetimeMaxTicks < currentVisionParticleRiseLifetimeMinTicks) {
                    currentVisionParticleRiseLifetimeMinTicks = currentVisionParticleRiseLifetimeMaxTicks;
                }
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.rise.life_max.value", v, formatSecondsFromTicks(v)));
            visionParticleRiseLifetimeMaxSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.rise.life_max.tooltip")));
            this.m_142416_(visionParticleRiseLifetimeMaxSlider);

            // Right column shared advanced sliders (reduced)
            yR = y;

            // The rising layout reuses the Y offset, spread jitter and vertical spread sliders
            // without speed, speed jitter or centre bias; those fields keep their values and are
            // still sent.
            visionParticleYOffsetSlider = new IntSlider(xRight, yR, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.advanced.y_offset"),
                    currentVisionParticleYOffsetCm, -400, 400, v -> {
                currentVisionParticleYOffsetCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.y_offset.value", v, formatBlocksFromCm(v)));
            visionParticleYOffsetSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.y_offset.tooltip")));
            this.m_142416_(visionParticleYOffsetSlider);
            yR += gap;

            visionParticleSpreadJitterSlider = new IntSlider(xRight, yR, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.advanced.spread_jitter"),
                    currentVisionParticleSpreadJitterCm, 0, 200, v -> {
                currentVisionParticleSpreadJitterCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.spread_jitter.value", v, formatBlocksFromCm(v)));
            visionParticleSpreadJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.spread_jitter.tooltip")));
            this.m_142416_(visionParticleSpreadJitterSlider);
            yR += gap;

            visionParticleVerticalSpreadSlider = new IntSlider(xRight, yR, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_spread"),
                    currentVisionParticleVerticalSpreadCm, 0, 400, v -> {
                currentVisionParticleVerticalSpreadCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.vertical_spread.value", v, formatBlocksFromCm(v)));
            visionParticleVerticalSpreadSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_spread.tooltip")));
            this.m_142416_(visionParticleVerticalSpreadSlider);
            yR += gap;

            visionParticleVerticalSpreadJitterSlider = new IntSlider(xRight, yR, colW, 20,
                    Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_jitter"),
                    currentVisionParticleVerticalSpreadJitterCm, 0, 200, v -> {
                currentVisionParticleVerticalSpreadJitterCm = v;
                pushVisionVisualsToServer();
            }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.vertical_jitter.value", v, formatBlocksFromCm(v)));
            visionParticleVerticalSpreadJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_jitter.tooltip")));
            this.m_142416_(visionParticleVerticalSpreadJitterSlider);

            // Returning here keeps the generic sliders from being added on top of the rising
            // layout.
            return;
        }

        // Generic advanced sliders (non-rising)
        visionParticleSpeedSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.speed"), currentVisionParticleSpeedCm, 0, 60, v -> {
            currentVisionParticleSpeedCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.speed.value", v, formatBlocksFromCm(v)));
        visionParticleSpeedSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.speed.tooltip")));
        this.m_142416_(visionParticleSpeedSlider);
        yL += gap;

        visionParticleYOffsetSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.y_offset"), currentVisionParticleYOffsetCm, -400, 400, v -> {
            currentVisionParticleYOffsetCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.y_offset.value", v, formatBlocksFromCm(v)));
        visionParticleYOffsetSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.y_offset.tooltip")));
        this.m_142416_(visionParticleYOffsetSlider);
        yL += gap;

        visionParticleSpreadJitterSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.spread_jitter"), currentVisionParticleSpreadJitterCm, 0, 200, v -> {
            currentVisionParticleSpreadJitterCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.spread_jitter.value", v, formatBlocksFromCm(v)));
        visionParticleSpreadJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.spread_jitter.tooltip")));
        this.m_142416_(visionParticleSpreadJitterSlider);
        yL += gap;

        visionParticleSpeedJitterSlider = new IntSlider(xLeft, yL, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.speed_jitter"), currentVisionParticleSpeedJitterCm, 0, 40, v -> {
            currentVisionParticleSpeedJitterCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.speed_jitter.value", v, formatBlocksFromCm(v)));
        visionParticleSpeedJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.speed_jitter.tooltip")));
        this.m_142416_(visionParticleSpeedJitterSlider);

        // right column
        yR = y;
        visionParticleVerticalSpreadSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_spread"), currentVisionParticleVerticalSpreadCm, 0, 400, v -> {
            currentVisionParticleVerticalSpreadCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.vertical_spread.value", v, formatBlocksFromCm(v)));
        visionParticleVerticalSpreadSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_spread.tooltip")));
        this.m_142416_(visionParticleVerticalSpreadSlider);
        yR += gap;

        visionParticleVerticalSpreadJitterSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_jitter"), currentVisionParticleVerticalSpreadJitterCm, 0, 200, v -> {
            currentVisionParticleVerticalSpreadJitterCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.vertical_jitter.value", v, formatBlocksFromCm(v)));
        visionParticleVerticalSpreadJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.vertical_jitter.tooltip")));
        this.m_142416_(visionParticleVerticalSpreadJitterSlider);
        yR += gap;

        visionParticleCenterBiasSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.center_bias"), currentVisionParticleCenterBiasCm, 0, 400, v -> {
            currentVisionParticleCenterBiasCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.center_bias.value", v, formatBlocksFromCm(v)));
        visionParticleCenterBiasSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.center_bias.tooltip")));
        this.m_142416_(visionParticleCenterBiasSlider);
        yR += gap;

        visionParticleCenterBiasJitterSlider = new IntSlider(xRight, yR, colW, 20, Component.m_237115_("gui.bgmfieldmod.particles.advanced.bias_jitter"), currentVisionParticleCenterBiasJitterCm, 0, 200, v -> {
            currentVisionParticleCenterBiasJitterCm = v;
            pushVisionVisualsToServer();
        }, v -> Component.m_237110_("gui.bgmfieldmod.particles.advanced.bias_jitter.value", v, formatBlocksFromCm(v)));
        visionParticleCenterBiasJitterSlider.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.particles.advanced.bias_jitter.tooltip")));
        this.m_142416_(visionParticleCenterBiasJitterSlider);
    }

    /**
     * Divides by 20 and prints two decimals, so 30 ticks gives 1.50s. Locale.ROOT keeps the dot as
     * the decimal separator whatever the default locale is.
     */
    private static String formatSecondsFromTicks(int ticks) {
        return String.format(Locale.ROOT, "%.2fs", ticks / 20.0);
    }

    /**
     * Returns the text whole when its measured width fits maxWidthPx. Otherwise the width of the
     * three dots is subtracted, the text is cut to what remains, and the dots are appended; a
     * limit narrower than the dots leaves avail at 0. Null gives an empty component.
     */
    private Component ellipsize(String text, int maxWidthPx) {
        if (text == null) {
            return Component.m_237119_();
        }
        if (this.f_96547_.m_92895_(text) <= maxWidthPx) {
            return Component.m_237113_(text);
        }
        String ellipsis = "...";
        int avail = Math.max(0, maxWidthPx - this.f_96547_.m_92895_(ellipsis));
        String cut = this.f_96547_.m_92834_(text, avail);
        return Component.m_237113_(cut + ellipsis);
    }

    /**
     * Divides by 100 and prints two decimals in Locale.ROOT, so 1400 becomes 14.00 and -400
     * becomes -4.00.
     */
    private static String formatBlocksFromCm(int cm) {
        double blocks = cm / 100.0;
        return String.format(Locale.ROOT, "%.2f", blocks);
    }

    /**
     * Resets music, the Y range, colour, priority and every vision and particle field. Shape,
     * radiusX, radiusZ and the precipitation fields keep their values, so for a box
     * pushSettingsToServer then sends the larger of the default radius and the kept X and Z radii
     * as the radius.
     */
    private void resetAllToDefaults() {
        currentEnabled = true;
        currentRadius = RealmBlock.DEFAULT_RADIUS;
        currentPriority = 0;
        currentRgb24 = 0xFFFFFF;

        currentYRangeEnabled = false;
        currentMinY = 0;
        currentMaxY = 0;

        // With candidates present this is the first sorted candidate, not the block entity's
        // track.
        currentTrack = defaultTrackForReset();

        currentBgmMode = RealmDefinition.BgmMode.SINGLE;
        if (currentBgmPlaylist == null) currentBgmPlaylist = new ArrayList<>();
        currentBgmPlaylist.clear();

        currentBgmVolume0to100 = RealmDefinition.DEFAULT_BGM_VOLUME_0_TO_100;

        resetVisualToDefaults();
        resetParticlesBasicToDefaults();
        resetParticlesAdvancedToDefaults();
    }

    /**
     * The values equal the vision defaults set when the screen opens.
     */
    private void resetVisualToDefaults() {
        // Visual properties only (do not touch advanced particle extras / rise params).
        currentVisionEnabled = true;
        currentVisionFog = true;
        currentVisionOverlay = true;

        currentVisionSkyTint = true;
        currentVisionSkyStrength = 100;
        currentVisionSkyGradient = false;
        currentVisionSkyUseRealmColor = true;
        currentVisionSkyColorRgb24 = 0xFFFFFF;

        currentVisionRangeVisual = false;
        currentVisionRangeStrength = 60;
        currentVisionRangeHeightBlocks = 12;
        currentVisionRangeUseRealmColor = false;

        currentVisionParticles = true;
        currentVisionStrength = 60;
        currentVisionRampUpTicks = 20;
        currentVisionRampDownTicks = 20;
    }

    /**
     * Every preset turns vision on, uses the realm colour for the sky and switches the range
     * visual off with its defaults; the switch then sets the toggles, strengths and ramps. Later
     * presets are stronger and ramp faster: SOFT uses strength 35 with ramps of 40 and 60 ticks,
     * DRAMATIC uses 100 with 6 and 12. Null changes nothing.
     */
    private void applyVisualPreset(VisualPreset preset) {
        if (preset == null) {
            return;
        }

        // Visual properties only.
        currentVisionEnabled = true;
        currentVisionSkyUseRealmColor = true;
        currentVisionRangeVisual = false;
        currentVisionRangeStrength = 60;
        currentVisionRangeHeightBlocks = 12;
        currentVisionRangeUseRealmColor = false;

        switch (preset) {
            case SOFT -> {
                currentVisionFog = true;
                currentVisionOverlay = false;
                currentVisionSkyTint = true;
                currentVisionSkyStrength = 35;
                currentVisionSkyGradient = false;
                currentVisionParticles = false;
                currentVisionStrength = 35;
                currentVisionRampUpTicks = 40;
                currentVisionRampDownTicks = 60;
            }
            case MEDIUM -> {
                currentVisionFog = true;
                currentVisionOverlay = true;
                currentVisionSkyTint = true;
                currentVisionSkyStrength = 60;
                currentVisionSkyGradient = false;
                currentVisionParticles = true;
                currentVisionStrength = 60;
                currentVisionRampUpTicks = 20;
                currentVisionRampDownTicks = 20;
            }
            case STRONG -> {
                currentVisionFog = true;
                currentVisionOverlay = true;
                currentVisionSkyTint = true;
                currentVisionSkyStrength = 85;
                currentVisionSkyGradient = false;
                currentVisionParticles = true;
                currentVisionStrength = 80;
                currentVisionRampUpTicks = 12;
                currentVisionRampDownTicks = 18;
            }
            case DRAMATIC -> {
                currentVisionFog = true;
                currentVisionOverlay = true;
                currentVisionSkyTint = true;
                currentVisionSkyStrength = 100;
                currentVisionSkyGradient = false;
                currentVisionParticles = true;
                currentVisionStrength = 100;
                currentVisionRampUpTicks = 6;
                currentVisionRampDownTicks = 12;
            }
        }
    }

    /**
     * NONE only switches particles off and keeps the other values. The rest switch them on and set
     * count, interval, spread and speed, from CALM with count 1 and interval 8 to DENSE with count
     * 6 and interval 2. Speed belongs to the advanced page, so applying a preset changes that page
     * too.
     */
    private void applyParticleDensityPreset(ParticleDensityPreset preset) {
        if (preset == null) {
            return;
        }

        switch (preset) {
            case NONE -> currentVisionParticles = false;
            case CALM -> {
                currentVisionParticles = true;
                currentVisionParticleCount = 1;
                currentVisionParticleInterval = 8;
                currentVisionParticleSpreadCm = 140;
                currentVisionParticleSpeedCm = 1;
            }
            case MAGIC -> {
                currentVisionParticles = true;
                currentVisionParticleCount = 2;
                currentVisionParticleInterval = 4;
                currentVisionParticleSpreadCm = 160;
                currentVisionParticleSpeedCm = 2;
            }
            case SPARKLE -> {
                currentVisionParticles = true;
                currentVisionParticleCount = 3;
                currentVisionParticleInterval = 3;
                currentVisionParticleSpreadCm = 180;
                currentVisionParticleSpeedCm = 3;
            }
            case DENSE -> {
                currentVisionParticles = true;
                currentVisionParticleCount = 6;
                currentVisionParticleInterval = 2;
                currentVisionParticleSpreadCm = 220;
                currentVisionParticleSpeedCm = 4;
            }
        }
    }

    /**
     * The same values as the basic particle defaults on opening, with end_rod as the particle;
     * speed and the other advanced fields are left alone.
     */
    private void resetParticlesBasicToDefaults() {
        currentVisionParticleId = ResourceLocation.m_135820_("minecraft:end_rod");
        currentVisionParticleFieldMode = false;
        currentVisionParticleColorRgb24 = 0xFFFFFF;
        currentVisionParticleDustScale100 = 100;
        currentVisionParticleCount = 2;
        currentVisionParticleInterval = 4;
        currentVisionParticleSpreadCm = 160;
    }

    /**
     * Includes the rising-particle fields, with the same values as the defaults on opening.
     */
    private void resetParticlesAdvancedToDefaults() {
        currentVisionParticleSpeedCm = 2;
        currentVisionParticleYOffsetCm = 0;
        currentVisionParticleSpreadJitterCm = 40;
        currentVisionParticleSpeedJitterCm = 1;
        currentVisionParticleVerticalSpreadCm = 160;
        currentVisionParticleVerticalSpreadJitterCm = 40;
        currentVisionParticleCenterBiasCm = 0;
        currentVisionParticleCenterBiasJitterCm = 0;
        currentVisionParticleRiseUpSpeedCm = 6;
        currentVisionParticleRiseDriftCm = 2;
        currentVisionParticleRiseLifetimeMinTicks = 18;
        currentVisionParticleRiseLifetimeMaxTicks = 38;
    }

    /**
     * Returns the first sorted candidate when any exist and otherwise the fixed overworld music
     * id; the exception only guards a null result from m_135820_.
     */
    private ResourceLocation defaultTrackForReset() {
        if (bgmCandidates != null && !bgmCandidates.isEmpty()) {
            return bgmCandidates.get(0);
        }
        ResourceLocation fallback = ResourceLocation.m_135820_("minecraft:music.overworld");
        if (fallback == null) {
            throw new IllegalStateException("Invalid fallback track id: minecraft:music.overworld");
        }
        return fallback;
    }

    /**
     * Fills every current* field with defaults first, so the screen works with no level or no
     * realm block entity. With a RealmBlockEntity at the menu position its values replace the
     * basics and the realm binding is recorded; a cached definition, when present, then overrides
     * both, including all the vision and precipitation fields the block entity does not supply
     * here.
     */
    private void loadInitialSettingsFromBlockEntity(ResourceLocation fallbackTrack) {
        Minecraft mc = Minecraft.m_91087_();

        // Defaults
        this.currentEnabled = true;
        this.currentShape = RealmDefinition.Shape.CIRCLE;
        this.currentRadius = RealmBlock.DEFAULT_RADIUS;
        this.currentRadiusX = this.currentRadius;
        this.currentRadiusZ = this.currentRadius;
        this.currentPriority = 0;
        this.currentRgb24 = 0xFFFFFF;
        this.currentYRangeEnabled = false;
        this.currentMinY = 0;
        this.currentMaxY = 0;
        this.currentTrack = fallbackTrack;
        this.currentBgmMode = RealmDefinition.BgmMode.SINGLE;
        this.currentBgmPlaylist = new ArrayList<>();
        this.currentBgmVolume0to100 = RealmDefinition.DEFAULT_BGM_VOLUME_0_TO_100;

        this.currentVisionEnabled = true;
        this.currentVisionFog = true;
        this.currentVisionOverlay = true;
        this.currentVisionSkyTint = true;
        this.currentVisionSkyStrength = 100;
        this.currentVisionSkyGradient = false;
        this.currentVisionSkyUseRealmColor = true;
        this.currentVisionSkyColorRgb24 = 0xFFFFFF;
        this.currentVisionRangeVisual = false;
        this.currentVisionRangeStrength = 60;
        this.currentVisionRangeHeightBlocks = 12;
        this.currentVisionRangeUseRealmColor = false;
        this.currentVisionParticles = true;
        this.currentVisionStrength = 60;
        this.currentVisionRampUpTicks = 20;
        this.currentVisionRampDownTicks = 20;
        this.currentVisionParticleId = ResourceLocation.m_135820_("minecraft:end_rod");
        this.currentVisionParticleFieldMode = false;
        this.currentVisionParticleColorRgb24 = 0xFFFFFF;
        this.currentVisionParticleDustScale100 = 100;
        this.currentVisionParticleCount = 2;
        this.currentVisionParticleInterval = 4;
        this.currentVisionParticleSpreadCm = 160;
        this.currentVisionParticleSpeedCm = 2;
        this.currentVisionParticleYOffsetCm = 0;
        this.currentVisionParticleSpreadJitterCm = 40;
        this.currentVisionParticleSpeedJitterCm = 1;
        this.currentVisionParticleVerticalSpreadCm = 160;
        this.currentVisionParticleVerticalSpreadJitterCm = 40;
        this.currentVisionParticleCenterBiasCm = 0;
        this.currentVisionParticleCenterBiasJitterCm = 0;
        this.currentVisionParticleRiseUpSpeedCm = 6;
        this.currentVisionParticleRiseDriftCm = 2;
        this.currentVisionParticleRiseLifetimeMinTicks = 18;
        this.currentVisionParticleRiseLifetimeMaxTicks = 38;

        // Precipitation defaults are shared with the reset button of the precipitation page.
        resetPrecipitationToDefaults();

        // Without a level the binding stays null, and m_181908_ ends its wait after more than 20
        // calls.
        ClientLevel level = mc.f_91073_;
        if (level == null) {
            return;
        }

        BlockEntity be = level.m_7702_(this.f_97732_.getBlockPos());
        if (be instanceof RealmBlockEntity realmBe) {
            this.currentEnabled = realmBe.isEnabled();
            this.currentShape = realmBe.getShape();
            this.currentRadius = realmBe.getRadius();
            this.currentRadiusX = realmBe.getRadiusX();
            this.currentRadiusZ = realmBe.getRadiusZ();
            this.currentPriority = realmBe.getPriority();
            this.currentRgb24 = realmBe.getColor().toRgb24();
            this.currentTrack = realmBe.getBgmTrack();
            this.currentBgmVolume0to100 = realmBe.getBgmVolume0to100();
            this.currentYRangeEnabled = realmBe.isYRangeEnabled();
            this.currentMinY = realmBe.getMinY();
            this.currentMaxY = realmBe.getMaxY();

            this.currentBgmMode = realmBe.getBgmMode();
            this.currentBgmPlaylist = new ArrayList<>(realmBe.getBgmPlaylist());

            // Recorded before the cache lookup, so m_181908_ can poll with the same key even when
            // nothing is cached yet.
            this.screenRealmId = realmBe.getRealmId();
            this.screenDimension = level.m_46472_().m_135782_();
            // A cached definition replaces the block entity values read above, so when both exist
            // the cache, which pushVisionVisualsToServer also writes, decides the starting values.
            if (realmBe.getRealmId() != null) {
                ResourceLocation dim = level.m_46472_().m_135782_();
                var def = RealmClientCache.get(dim, realmBe.getRealmId());
                if (def != null) {
                    applyFromRealmDefinition(def);
                }
            }
        }
    }

    /**
     * Sends the whole settings group rather than one value, so any callback on the basics page can
     * call it after writing a single field. It also normalises the stored fields: the radii pass
     * through Mth.m_14045_ with bounds 0 and MAX_RADIUS, a box keeps X and Z and raises the radius
     * to their maximum, and a circle copies one radius to all three.
     */
    private void pushSettingsToServer() {
        ResourceLocation track;
        if (trackButton != null) {
            track = trackButton.m_168883_();
        } else {
            track = this.currentTrack;
        }
        // A null track falls back to the block entity's track or the overworld music id, and that
        // result is stored in currentTrack as well as sent.
        if (track == null) {
            track = resolveFallbackTrack();
        }
        this.currentTrack = track;

        RealmDefinition.Shape shape = (this.currentShape != null ? this.currentShape : RealmDefinition.Shape.CIRCLE);
        int radius, radiusX, radiusZ;
        if (shape == RealmDefinition.Shape.BOX) {
            radiusX = Mth.m_14045_(this.currentRadiusX, 0, RealmDefinition.MAX_RADIUS);
            radiusZ = Mth.m_14045_(this.currentRadiusZ, 0, RealmDefinition.MAX_RADIUS);
            radius = Mth.m_14045_(Math.max(this.currentRadius, Math.max(radiusX, radiusZ)), 0, RealmDefinition.MAX_RADIUS);
            this.currentRadius = radius;
            this.currentRadiusX = radiusX;
            this.currentRadiusZ = radiusZ;
        } else {
            radius = Mth.m_14045_(this.currentRadius, 0, RealmDefinition.MAX_RADIUS);
            radiusX = radius;
            radiusZ = radius;
            this.currentRadius = radius;
            this.currentRadiusX = radius;
            this.currentRadiusZ = radius;
        }

        RealmDefinition.BgmMode mode = (this.currentBgmMode != null ? this.currentBgmMode : RealmDefinition.BgmMode.SINGLE);
        // A copy is passed, so later edits to currentBgmPlaylist are not in the list handed to
        // sendUpdateSettingsToServer.
        List<RealmDefinition.BgmPlaylistEntry> playlist = this.currentBgmPlaylist != null
                ? new ArrayList<>(this.currentBgmPlaylist)
                : List.of();

        RealmNetwork.sendUpdateSettingsToServer(
                this.f_97732_.getBlockPos(),
                track,
                this.currentEnabled,
                shape,
                radius,
                radiusX,
                radiusZ,
                this.currentYRangeEnabled,
                this.currentMinY,
                this.currentMaxY,
                this.currentPriority,
                this.currentRgb24,
                this.currentBgmVolume0to100,
                mode,
                playlist
        );
    }

    /**
     * Sends the full vision, particle and precipitation state in one message, after writing the
     * same values into the cached definition through applyVisionVisualsToClientCache, so the cache
     * holds the edit before any server reply. Mode booleans go out as 1 or 0 and a null
     * precipitation type as 0.
     */
    private void pushVisionVisualsToServer() {
        ResourceLocation particleId = currentVisionParticleId;
        if (visionParticleTypeButton != null) {
            particleId = visionParticleTypeButton.m_168883_();
        }
        // end_rod is the fallback when no particle is set, the same id the defaults use.
        if (particleId == null) {
            particleId = ResourceLocation.m_135820_("minecraft:end_rod");
        }

        applyVisionVisualsToClientCache(particleId);
        RealmNetwork.sendUpdateVisionVisualToServer(
                this.f_97732_.getBlockPos(),
                currentVisionEnabled,
                currentVisionFog,
                currentVisionOverlay,
                currentVisionSkyTint,
                currentVisionParticles,
                currentVisionStrength,
                currentVisionSkyStrength,
                currentVisionSkyGradient,
                currentVisionSkyUseRealmColor,
                currentVisionSkyColorRgb24,
                currentVisionRangeVisual,
                currentVisionRangeStrength,
                currentVisionRangeHeightBlocks,
                currentVisionRangeUseRealmColor,
                currentVisionRampUpTicks,
                currentVisionRampDownTicks,
                particleId,
                currentVisionParticleFieldMode ? 1 : 0,
                currentVisionParticleColorRgb24,
                currentVisionParticleDustScale100,
                currentVisionParticleCount,
                currentVisionParticleInterval,
                currentVisionParticleSpreadCm,
                currentVisionParticleSpeedCm,
                currentVisionParticleYOffsetCm,
                currentVisionParticleSpreadJitterCm,
                currentVisionParticleSpeedJitterCm,
                currentVisionParticleVerticalSpreadCm,
                currentVisionParticleVerticalSpreadJitterCm,
                currentVisionParticleCenterBiasCm,
                currentVisionParticleCenterBiasJitterCm,

                currentVisionParticleRiseUpSpeedCm,
                currentVisionParticleRiseDriftCm,
                currentVisionParticleRiseLifetimeMinTicks,
                currentVisionParticleRiseLifetimeMaxTicks,
                // Page 4: Precipitation
                currentPrecipEnabled,
                currentPrecipFieldMode ? 1 : 0,
                currentPrecipCenterY ? 1 : 0,
                currentPrecipType != null ? currentPrecipType.id : 0,
                currentPrecipColorRgb24,
                currentPrecipDensity,
                currentPrecipInterval,
                currentPrecipSpreadCm,
                currentPrecipFallSpeedCm,
                currentPrecipDriftCm
        );
    }

    /**
     * Finds the definition to patch by the screen's realm id, or else by asking the cache for the
     * realm at the block position, and writes the values into its vision module tag. The dimension
     * comes from the screen binding or else the current level; with neither, or with no definition
     * found, nothing is patched and only the network send happens.
     */
    private void applyVisionVisualsToClientCache(ResourceLocation particleId) {
        ResourceLocation dim = screenDimension;
        Minecraft mc = Minecraft.m_91087_();
        if (dim == null && mc.f_91073_ != null) {
            dim = mc.f_91073_.m_46472_().m_135782_();
        }
        if (dim == null) {
            return;
        }

        RealmDefinition def = null;
        if (screenRealmId != null) {
            def = RealmClientCache.get(dim, screenRealmId);
        }
        if (def == null) {
            def = RealmClientCache.selectRealmAt(dim, this.f_97732_.getBlockPos(), false);
        }
        if (def == null) {
            return;
        }

        CompoundTag module = def.getOrCreateModuleData(RealmVisionVisualModule.ID);
        RealmVisionVisualModule.apply(
                module,
                currentVisionEnabled,
                currentVisionFog,
                currentVisionOverlay,
                currentVisionSkyTint,
                currentVisionParticles,
                currentVisionStrength,
                currentVisionSkyStrength,
                currentVisionSkyGradient,
                currentVisionSkyUseRealmColor,
                currentVisionSkyColorRgb24,
                currentVisionRangeVisual,
                currentVisionRangeStrength,
                currentVisionRangeHeightBlocks,
                currentVisionRangeUseRealmColor,
                currentVisionRampUpTicks,
                currentVisionRampDownTicks,
                particleId,
                currentVisionParticleFieldMode ? 1 : 0,
                currentVisionParticleColorRgb24,
                currentVisionParticleDustScale100,
                currentVisionParticleCount,
                currentVisionParticleInterval,
                currentVisionParticleSpreadCm,
                currentVisionParticleSpeedCm,
                currentVisionParticleYOffsetCm,
                currentVisionParticleSpreadJitterCm,
                currentVisionParticleSpeedJitterCm,
                currentVisionParticleVerticalSpreadCm,
                currentVisionParticleVerticalSpreadJitterCm,
                currentVisionParticleCenterBiasCm,
                currentVisionParticleCenterBiasJitterCm,

                currentVisionParticleRiseUpSpeedCm,
                currentVisionParticleRiseDriftCm,
                currentVisionParticleRiseLifetimeMinTicks,
                currentVisionParticleRiseLifetimeMaxTicks,
                currentPrecipEnabled,
                currentPrecipFieldMode ? 1 : 0,
                currentPrecipCenterY ? 1 : 0,
                currentPrecipType != null ? currentPrecipType.id : 0,
                currentPrecipColorRgb24,
                currentPrecipDensity,
                currentPrecipInterval,
                currentPrecipSpreadCm,
                currentPrecipFallSpeedCm,
                currentPrecipDriftCm
        );
    }

    /**
     * Prefers the track the block entity holds and only uses the overworld music id when no realm
     * block entity is at the menu position.
     */
    private ResourceLocation resolveFallbackTrack() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            BlockEntity be = mc.f_91073_.m_7702_(this.f_97732_.getBlockPos());
            if (be instanceof RealmBlockEntity realmBe) {
                return realmBe.getBgmTrack();
            }
        }
        ResourceLocation fallback = ResourceLocation.m_135820_("minecraft:music.overworld");
        if (fallback == null) {
            throw new IllegalStateException("Invalid fallback track id: minecraft:music.overworld");
        }
        return fallback;
    }

    /**
     * Trims before parsing, so " 12 " gives 12 and "-3" gives -3. Null, blank text, non-numbers
     * and values outside the int range such as 3000000000 all give null.
     */
    private static Integer tryParseInt(String s) {
        try {
            if (s == null || s.isBlank()) {
                return null;
            }
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException ignored) {
            return null;
        }
    }

    /**
     * Keeps ids whose path starts with music. or bgm. from sm.m_120354_(), and only when that
     * finds none, from BuiltInRegistries.f_256894_; an id such as minecraft:music.game is kept
     * while minecraft:ambient.cave is not. Sorting by the full string groups ids by namespace.
     */
    private static List<ResourceLocation> collectBgmCandidates() {
        List<ResourceLocation> out = new ArrayList<>();
        Minecraft mc = Minecraft.m_91087_();
        SoundManager sm = mc.m_91106_();
        if (sm != null) {
            for (ResourceLocation rl : sm.m_120354_()) {
                String path = rl.m_135815_();
                if (path.startsWith("music.") || path.startsWith("bgm.")) {
                    out.add(rl);
                }
            }
        }
        if (out.isEmpty()) {
            for (ResourceLocation rl : BuiltInRegistries.f_256894_.m_6566_()) {
                String path = rl.m_135815_();
                if (path.startsWith("music.") || path.startsWith("bgm.")) {
                    out.add(rl);
                }
            }
        }
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    /**
     * Dust is added first without a type check, then every registered id whose type is a
     * SimpleParticleType. Sorting afterwards decides the order, and the first sorted entry serves
     * as the fallback particle elsewhere.
     */
    private static List<ResourceLocation> collectSimpleParticleCandidates() {
        List<ResourceLocation> out = new ArrayList<>();

        ResourceLocation dust = ResourceLocation.m_135820_("minecraft:dust");
        if (dust != null) {
            out.add(dust);
        }

        for (ResourceLocation rl : BuiltInRegistries.f_257034_.m_6566_()) {
            ParticleType<?> type = BuiltInRegistries.f_257034_.m_7745_(rl);
            if (type instanceof SimpleParticleType) {
                out.add(rl);
            }
        }

        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }

    /**
     * Builds the appearance list in a fixed order with dust first, which the preset button shows
     * when no preset matches. Vanilla ids and the two rising particles are included; an id for
     * which m_135820_ returns null is left out.
     */
    private static List<ParticlePreset> collectParticlePresets() {
        List<ParticlePreset> out = new ArrayList<>();

        ResourceLocation dust = ResourceLocation.m_135820_("minecraft:dust");
        if (dust != null) out.add(new ParticlePreset("gui.bgmfieldmod.particles.preset.dust", dust, true));

        ResourceLocation dustTransition = ResourceLocation.m_135820_("minecraft:dust_color_transition");
        if (dustTransition != null) {
            out.add(new ParticlePreset("gui.bgmfieldmod.particles.preset.dust_color_transition", dustTransition, true));
        }

        ResourceLocation entityEffect = ResourceLocation.m_135820_("minecraft:entity_effect");
        if (entityEffect != null) out.add(new ParticlePreset("gui.bgmfieldmod.particles.preset.entity_effect", entityEffect, false));

        ResourceLocation ambientEntityEffect = ResourceLocation.m_135820_("minecraft:ambient_entity_effect");
        if (ambientEntityEffect != null) {
            out.add(new ParticlePreset("gui.bgmfieldmod.particles.preset.ambient_entity_effect", ambientEntityEffect, false));
        }

        addPreset(out, "gui.bgmfieldmod.particles.preset.firework", "minecraft:firework", false);
        addPreset(out, "gui.bgmfieldmod.particles.preset.crit", "minecraft:crit", false);
        addPreset(out, "gui.bgmfieldmod.particles.preset.end_rod", "minecraft:end_rod", false);
        addPreset(out, "gui.bgmfieldmod.particles.preset.enchant", "minecraft:enchant", false);
        addPreset(out, "gui.bgmfieldmod.particles.preset.portal", "minecraft:portal", false);
        addPreset(out, "gui.bgmfieldmod.particles.preset.totem", "minecraft:totem_of_undying", false);

        // Custom appearance presets
        addPreset(out, "gui.bgmfieldmod.particles.preset.rise_square", "bgmfieldmod:rise_square", true);
        addPreset(out, "gui.bgmfieldmod.particles.preset.rise_sparkle", "bgmfieldmod:rise_sparkle", true);

        return out;
    }

    /** Whether an appearance preset offers this particle, which need not be a simple type. */
    private boolean isPresetParticle(ResourceLocation id) {
        // Linear search comparing with equals; id must not be null, and both callers check that
        // first.
        for (ParticlePreset p : particlePresets) {
            if (id.equals(p.particleId)) {
                return true;
            }
        }
        return false;
    }

    private static void addPreset(List<ParticlePreset> out, String labelKey, String id, boolean isDust) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        if (rl != null) {
            out.add(new ParticlePreset(labelKey, rl, isDust));
        }
    }

    /**
     * Keeps the block entity's track only when it is among the candidates, so with candidates the
     * initial selection is always a listed id. With no candidates it defers to
     * resolveFallbackTrack, whose id need not be listed.
     */
    private ResourceLocation resolveInitialTrack(List<ResourceLocation> candidates) {
        if (candidates == null || candidates.isEmpty()) {
            return resolveFallbackTrack();
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ != null) {
            BlockEntity be = mc.f_91073_.m_7702_(this.f_97732_.getBlockPos());
            if (be instanceof RealmBlockEntity realmBe) {
                ResourceLocation current = realmBe.getBgmTrack();
                if (candidates.contains(current)) {
                    return current;
                }
            }
        }
        return candidates.get(0);
    }

    /**
     * Draws no texture: the whole panel, from f_97735_ and f_97736_ across f_97726_ by f_97727_,
     * is one fill.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x0 = this.f_97735_;
        int y0 = this.f_97736_;
        int x1 = x0 + this.f_97726_;
        int y1 = y0 + this.f_97727_;
        graphics.m_280509_(x0, y0, x1, y1, 0xAA000000);
    }

    /**
     * Draws the header and the page notes at fixed offsets without adding f_97735_ or f_97736_,
     * unlike the widget positions. The header gets the page name, the one-based page number and
     * PAGE_COUNT, so page 0 gives 1 of 5, and is cut to the width less 20.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        final String pageName = switch (page) {
            case 0 -> I18n.m_118938_("gui.bgmfieldmod.page.basic");
            case 1 -> I18n.m_118938_("gui.bgmfieldmod.page.vision");
            case 2 -> I18n.m_118938_("gui.bgmfieldmod.page.particles_basic");
            case 3 -> I18n.m_118938_("gui.bgmfieldmod.page.particles_advanced");
            case 4 -> I18n.m_118938_("gui.bgmfieldmod.page.precip");
            default -> "";
        };
        String header = I18n.m_118938_("gui.bgmfieldmod.realm_settings.header", pageName, page + 1, PAGE_COUNT);
        graphics.m_280430_(this.f_96547_, ellipsize(header, (this.f_97726_ - 20)), 10, HEADER_Y, 0xFFFFFF);

        // The second warning moves down 15 px only when the first was drawn, so a single warning
        // sits at MESSAGE_Y.
        if (page == 0) {
            int warnY = MESSAGE_Y;
            if (bgmCandidates.isEmpty()) {
                graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.realm_settings.warn.no_bgm_candidates"), 10, warnY, 0xFF5555);
                warnY += 15;
            }
            if (!UserBgmPack.isUserPackSelected()) {
                graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.realm_settings.warn.user_pack_not_selected"), 10, warnY, 0xFFAA00);
            }
        }

        // Pages 2 and 3 warn when vision or particles are off, the same condition under which
        // their builders stop early.
        if (page == 2) {
            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.particles.hint.color_size_support"), 10, MESSAGE_Y, 0xAAAAAA);
            if (!currentVisionEnabled || !currentVisionParticles) {
                graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.particles.warn.off"), 10, MESSAGE_Y + 15, 0xFFAA00);
            }
        }

        if (page == 3) {
            graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.particles.warn.advanced_use_with_care"), 10, MESSAGE_Y, 0xFFAA00);
            if (!currentVisionEnabled || !currentVisionParticles) {
                graphics.m_280430_(this.f_96547_, Component.m_237115_("gui.bgmfieldmod.particles.warn.off"), 10, MESSAGE_Y + 15, 0xFFAA00);
            }
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (priorityBox != null && priorityBox.m_93696_() && keyCode != 256 && keyCode != 258) {
            // While the priority box has focus, key presses other than Escape (256) and Tab (258) go
            // to it first. Returning true for any focused box keeps keys that the box does not handle
            // from reaching the container screen, which could otherwise act on them, for example as
            // the inventory close key.
            return priorityBox.m_7933_(keyCode, scanCode, modifiers) || priorityBox.m_94204_();
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Typed characters go to the priority box whenever m_93696_ reports it focused, whatever the
     * box does with them.
     */
    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (priorityBox != null && priorityBox.m_93696_()) {
            return priorityBox.m_5534_(codePoint, modifiers);
        }
        return super.m_5534_(codePoint, modifiers);
    }

    /**
     * Calls m_280273_ before the superclass pass and m_280072_ after it; this order decides what
     * each one draws over.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        this.m_280072_(graphics, mouseX, mouseY);
    }

    /**
     * A curated particle choice: a translation key for its label and the particle id it selects.
     * toString returns the key.
     */
    private static final class ParticlePreset {
        private final String labelKey;
        private final ResourceLocation particleId;
        private final boolean isDust;

        private ParticlePreset(String labelKey, ResourceLocation particleId, boolean isDust) {
            this.labelKey = labelKey;
            this.particleId = particleId;
            this.isDust = isDust;
        }

        private Component label() {
            return Component.m_237115_(labelKey);
        }

        @Override
        public String toString() {
            return labelKey;
        }
    }

    /**
     * Label keys are built from the constant's id, so SOFT uses
     * gui.bgmfieldmod.vision.preset.soft.
     */
    private enum VisualPreset {
        SOFT("soft"),
        MEDIUM("medium"),
        STRONG("strong"),
        DRAMATIC("dramatic");

        private final String key;

        VisualPreset(String id) {
            this.key = "gui.bgmfieldmod.vision.preset." + id;
        }

        private Component label() {
            return Component.m_237115_(key);
        }
    }

    /**
     * The ids here are the ints sent to the server and read back; fromId maps 1 to SNOW and
     * anything else, 7 for instance, to RAIN.
     */
    private enum PrecipType {
        RAIN(0, "gui.bgmfieldmod.precip.type.rain"),
        SNOW(1, "gui.bgmfieldmod.precip.type.snow");

        private final int id;
        private final String key;

        PrecipType(int id, String key) {
            this.id = id;
            this.key = key;
        }

        private Component label() {
            return Component.m_237115_(key);
        }

        private static PrecipType fromId(int id) {
            return id == 1 ? SNOW : RAIN;
        }
    }

    /**
     * Label keys follow the same pattern, so DENSE uses gui.bgmfieldmod.particles.density.dense.
     */
    private enum ParticleDensityPreset {
        NONE("none"),
        CALM("calm"),
        MAGIC("magic"),
        SPARKLE("sparkle"),
        DENSE("dense");

        private final String key;

        ParticleDensityPreset(String id) {
            this.key = "gui.bgmfieldmod.particles.density." + id;
        }

        private Component label() {
            return Component.m_237115_(key);
        }
    }

    /**
     * Integer slider over min..max, storing its position in f_93577_ as the fraction toValue01
     * computes. Moving it only updates current and the label; onChange fires once when a button-0
     * event in m_6348_ or a key press ends with a changed value, so one drag sends one update
     * instead of one per step.
     */
    private static final class IntSlider extends AbstractSliderButton {

        private final Component label;
        private final int min;
        private final int max;
        /**
         * Last integer the slider snapped to, always within min..max through clamp.
         */
        private int current;
        private final IntConsumer onChange;
        private final IntFunction<Component> messageFactory;
        /**
         * Set when current changes and cleared when onChange is called, so an event that ends with
         * no net change sends nothing.
         */
        private boolean changedSinceCommit;

        /**
         * Without a message factory the label is the text of label, a colon and the number.
         */
        public IntSlider(int x, int y, int width, int height, Component label, int initial, int min, int max, IntConsumer onChange) {
            this(x, y, width, height, label, initial, min, max, onChange, null);
        }

        public IntSlider(int x, int y, int width, int height, Component label, int initial, int min, int max, IntConsumer onChange, IntFunction<Component> messageFactory) {
            // Java requires the super call first, before these fields are set, so the superclass
            // starts with an empty message and 0.0, and the real value and message are filled in
            // afterwards.
            super(x, y, width, height, Component.m_237119_(), 0.0);
            this.label = label;
            this.min = min;
            this.max = max;
            this.onChange = onChange;
            this.messageFactory = messageFactory;
            // Clamps the start value, so 500 on a -400..400 slider shows 400, while the screen's
            // own field keeps 500 until the slider commits a change.
            this.current = clamp(initial);
            this.f_93577_ = toValue01(this.current);
            this.changedSinceCommit = false;
            this.m_5695_();
        }

        @Override
        protected void m_5695_() {
            if (this.messageFactory != null) {
                this.m_93666_(this.messageFactory.apply(this.current));
            } else {
                this.m_93666_(Component.m_237113_(this.label.getString() + ": " + this.current));
            }
        }

        /**
         * Recomputes the integer from the fraction and marks a change only when the rounded value
         * differs, so movement within one step marks nothing.
         */
        @Override
        protected void m_5697_() {
            int newValue = fromValue01(this.f_93577_);
            if (newValue != this.current) {
                this.current = newValue;
                changedSinceCommit = true;
            }
            // Always update the label during drag.
            this.m_5695_();
        }

        @Override
        public boolean m_6348_(double mouseX, double mouseY, int button) {
            boolean result = super.m_6348_(mouseX, mouseY, button);
            // Only button 0 commits; the superclass result is returned unchanged either way.
            if (button == 0 && changedSinceCommit) {
                changedSinceCommit = false;
                onChange.accept(this.current);
            }
            return result;
        }

        /** A step with the arrow keys is committed at once, as a release ends a drag. */
        @Override
        public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
            // Commits any change the superclass made, whichever key caused it.
            boolean result = super.m_7933_(keyCode, scanCode, modifiers);
            if (changedSinceCommit) {
                changedSinceCommit = false;
                onChange.accept(this.current);
            }
            return result;
        }

        private int clamp(int v) {
            if (v < this.min) {
                return this.min;
            }
            if (v > this.max) {
                return this.max;
            }
            return v;
        }

        /**
         * Maps min..max onto 0..1: on -400..400, 0 gives 0.5 and 400 gives 1.0. A range whose max
         * is not above min maps to 0.
         */
        private double toValue01(int v) {
            if (this.max <= this.min) {
                return 0.0;
            }
            return ((double) (v - this.min)) / (this.max - this.min);
        }

        /**
         * Inverse of toValue01 with rounding: on 0..200, 0.4375 gives 87.5, which rounds to 88.
         * The result is clamped, and a range whose max is not above min always gives min.
         */
        private int fromValue01(double v01) {
            if (this.max <= this.min) {
                return this.min;
            }
            double d = (v01 * (this.max - this.min)) + this.min;
            return clamp((int) Math.round(d));
        }
    }

    /**
     * Callback for committed slider values; it takes a primitive int, so no boxing occurs.
     */
    public interface IntConsumer {
        void accept(int value);
    }
}
