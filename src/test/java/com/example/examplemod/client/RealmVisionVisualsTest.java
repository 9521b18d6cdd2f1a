/*
 * Runs a game, gives a realm a vision module on the server, pushes it to the client and checks
 * what the client draws and spawns. Each test edits one CompoundTag and calls module again after
 * each edit, so the server copy and the client's copy stay the same. Rendered frames expose fog
 * colour, distances and shape, screen fills and vertex buffers. The asserts compare these with
 * numbers worked from the module settings and the player's distance to the realm.
 */
package com.example.examplemod.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.example.examplemod.TestGame;
import com.example.examplemod.TestRealms;
import com.example.examplemod.client.particle.ColoredSnowParticle;
import com.example.examplemod.client.particle.RisingSquareParticle;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmColor;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.example.examplemod.realm.module.RealmVisionVisualModule;
import com.mojang.blaze3d.shaders.FogShape;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.ParticleStatus;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmVisionVisualsTest {
    @TempDir
    Path dir;
    TestGame game;
    RealmDefinition realm;

    @BeforeEach
    void start() {
        game = TestGame.start(dir);
        realm = TestRealms.box(0, 0, 20, 30);
        // Red (255, 0, 0) keeps colour checks simple, since a realm-coloured channel reads 1 or 0.
        realm.setColor(new RealmColor(255, 0, 0));
    }

    /** Sets the realm's vision module on the server and pushes the realm to the client. */
    private CompoundTag module(CompoundTag module) {
        realm.modules().m_128365_(RealmVisionVisualModule.ID.toString(), module);
        // The server copy is updated before the push so both sides hold the same module, and the
        // tick runs before the caller asserts.
        RealmSavedData.get(game.server).upsert(realm);
        RealmNetwork.sendUpsertNear(game.server, realm);
        game.tick(1);
        return module;
    }

    /**
     * Defaults with strength 100 and particles off, so each test turns on only what it checks.
     */
    private static CompoundTag visuals() {
        CompoundTag m = RealmVisionVisualModule.defaults();
        m.m_128405_("strength", 100);
        m.m_128379_("particles", false);
        return m;
    }

    private List<Particle> particles(Class<?> type) {
        return game.mc.f_91061_.particles().stream().filter(type::isInstance).toList();
    }

    @Test
    void fogOverlaySkyAndBoundaryFollowTheRampInsideAnEnabledRealm() {
        CompoundTag m = visuals();
        m.m_128379_("rangeVisual", true);
        m.m_128405_("rampDownTicks", 4);
        module(m);
        game.tick(9);

        GameRenderer.Frame half = game.mc.renderFrame(0);
        // Ten ticks after the push, both fog channels have moved 0.275 of the way from their base
        // (0.62 red, 0.75 green) toward the realm's red (1, 0).
        assertEquals(0.62F + 0.275F * 0.38F, half.fogColor()[0], 0.002F);
        assertEquals(0.75F * (1 - 0.275F), half.fogColor()[1], 0.002F);
        // The far fog distance is cut by 17.5%, from 192 to 158.4.
        assertEquals(192.0F * (1 - 0.175F), half.fogDistances()[1], 0.01F);
        assertEquals(FogShape.SPHERE, half.fogShape()[0]);
        assertEquals(1, half.fills().size());
        // The fill's alpha byte is 15 here and 30 ten ticks later, so the overlay is still ramping
        // up at this point.
        assertEquals(15 << 24 | 0xFF0000, half.fills().get(0)[4]);
        BufferBuilder.Vertex sky = half.buffers().get(0).vertices().get(0);
        assertEquals(1.0F, sky.r());
        assertEquals(0.0F, sky.g());
        assertEquals(127 / 255.0F, sky.a(), 0.001F);
        // The box's nearest face is 20.5 blocks from the player: the curtain fades by 20.5 / 48.
        List<BufferBuilder.Vertex> curtain = half.buffers().get(1).vertices();
        assertEquals(16, curtain.size());
        // 0.33 × (1 − 20.5 / 48) ≈ 0.189.
        assertEquals(0.55F * 0.6F * (1 - 20.5F / 48), curtain.get(0).a(), 0.001F);

        game.tick(10);
        assertEquals(30 << 24 | 0xFF0000, game.mc.renderFrame(0).fills().get(0)[4]);

        game.owner.m_6021_(60.5, 64, 0.5);
        game.tick(1);
        // One tick after leaving, the realm's look fades by 1 / rampDownTicks.
        GameRenderer.Frame leaving = game.mc.renderFrame(0);
        // 30 × 3/4 = 22.5, kept as 22.
        assertEquals(22 << 24 | 0xFF0000, leaving.fills().get(0)[4]);
        assertTrue(leaving.fogColor()[0] > GameRenderer.SKY_FOG[0]);
        game.tick(3);
        GameRenderer.Frame outside = game.mc.renderFrame(0);
        // After rampDownTicks (4) ticks outside, the fog is back to the sky colour and cylinder
        // shape, and no fill is drawn.
        assertEquals(GameRenderer.SKY_FOG[0], outside.fogColor()[0]);
        assertEquals(FogShape.CYLINDER, outside.fogShape()[0]);
        assertEquals(List.of(), outside.fills());
        // 39.5 blocks outside the +X face the curtain is still drawn, fainter.
        assertEquals(0.55F * 0.6F * (1 - 39.5F / 48), outside.buffers().get(0).vertices().get(0).a(), 0.001F);

        m.m_128379_("enabled", false);
        // The owner goes back inside, so an empty frame can only come from the disabled module,
        // not from distance.
        game.owner.m_6021_(0.5, 64, 0.5);
        module(m);
        game.tick(20);
        GameRenderer.Frame off = game.mc.renderFrame(0);
        assertEquals(List.of(), off.fills());
        assertEquals(List.of(), off.buffers());
        assertFalse(ShaderCompat.isKnownShaderModPresent());
    }

    @Test
    void circleCurtainAndTheParticleSettingWarningShownOnce() {
        realm = TestRealms.circle(0, 0, 10);
        realm.setColor(new RealmColor(40, 20, 0));
        CompoundTag m = visuals();
        m.m_128379_("rangeVisual", true);
        m.m_128379_("rangeVisualUseRealmColor", true);
        m.m_128379_("particles", true);
        game.mc.f_91066_.m_231929_().m_231514_(ParticleStatus.MINIMAL);
        module(m);
        game.tick(5);
        List<BufferBuilder.Vertex> curtain = game.mc.renderFrame(0).buffers().get(1).vertices();
        // A circle curtain has 96 × 4 = 384 vertices, where the box gave 16.
        assertEquals(96 * 4, curtain.size());
        // With rangeVisualUseRealmColor set, the asserts expect four times the realm colour: 40 →
        // 160 and 20 → 80.
        assertEquals(160 / 255.0F, curtain.get(0).r(), 0.001F);
        assertEquals(80 / 255.0F, curtain.get(0).g(), 0.001F);
        // Five ticks with particles at MINIMAL leave exactly one action bar message, so the
        // warning is not repeated each tick.
        assertEquals(1, game.mc.f_91074_.actionBar.size());
        assertTrue(game.lastActionBar().startsWith("BGM Fields: 粒子設定"));
    }

    @Test
    void particlesSpawnPerCountAndIntervalWithTheirColourAndMotionThenExpire() {
        CompoundTag m = visuals();
        m.m_128379_("particles", true);
        m.m_128359_("particleId", "bgmfieldmod:rise_square");
        m.m_128405_("particleColorRgb24", 0x00FF80);
        m.m_128405_("particleCount", 3);
        m.m_128405_("particleInterval", 2);
        m.m_128405_("riseLifetimeMinTicks", 10);
        m.m_128405_("riseLifetimeMaxTicks", 12);
        m.m_128405_("rampUpTicks", 1);
        module(m);
        game.mc.f_91061_.clear();
        // Clearing first makes the count cover only this push; two ticks span one
        // particleInterval, and one spawn of particleCount gives 3.
        game.tick(2);
        List<Particle> rising = particles(RisingSquareParticle.class);
        assertEquals(3, rising.size());
        double[] p = rising.get(0).state();
        assertEquals(0.0, p[6], 0.001);
        assertEquals(1.0, p[7], 0.001);
        // state() slots 6 to 8 match the channels of 0x00FF80: 0, 1 and 128/255.
        assertEquals(128 / 255.0, p[8], 0.001);
        assertTrue(p[4] > 0, "rises");
        assertTrue(p[11] >= 10 && p[11] <= 12);
        m.m_128379_("particles", false);
        module(m);
        // 13 ticks pass the 12-tick maximum lifetime, so with spawning off every rising square has
        // expired.
        game.tick(13);
        assertEquals(List.of(), particles(RisingSquareParticle.class));

        m.m_128359_("particleId", "minecraft:dust");
        m.m_128379_("particles", false);
        m.m_128379_("precipEnabled", true);
        m.m_128405_("precipType", 1);
        m.m_128405_("precipDensity", 7);
        m.m_128405_("precipInterval", 1);
        m.m_128405_("precipColorRgb24", 0x3366FF);
        module(m);
        game.mc.f_91061_.clear();
        game.tick(1);
        List<Particle> snow = particles(ColoredSnowParticle.class);
        // precipDensity 7 at interval 1 gives 7 snow particles in one tick, and slot 6 matches the
        // 0x33 of 0x3366FF.
        assertEquals(7, snow.size());
        assertEquals(0x33 / 255.0, snow.get(0).state()[6], 0.001);
        assertTrue(snow.get(0).state()[4] < 0, "falls");

        m.m_128379_("precipEnabled", false);
        m.m_128379_("particles", true);
        m.m_128405_("particleDustScale100", 200);
        module(m);
        game.mc.f_91061_.clear();
        game.tick(2);
        Particle dust = game.mc.f_91061_.particles().get(0);
        assertEquals(1.0, dust.state()[7], 0.001);
        // Dust still follows particleCount (3), and slot 7 still matches the 0xFF green of
        // 0x00FF80.
        assertEquals(3, game.mc.f_91061_.particles().size());

        m.m_128359_("particleId", "minecraft:entity_effect");
        module(m);
        game.mc.f_91061_.clear();
        game.tick(2);
        double[] effect = game.mc.f_91061_.particles().get(0).state();
        // The entity effect particle also carries that green in slot 7, and slot 3 is expected to
        // be 0.
        assertEquals(1.0, effect[7], 0.001);
        assertEquals(0.0, effect[3]);
    }
}
