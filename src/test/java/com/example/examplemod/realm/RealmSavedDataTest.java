/*
 * Checks that realms in RealmSavedData persist across server restarts in one temporary game
 * directory. On stop they are written to data/bgmfieldmod_realms.dat in the world folder. Data
 * stored under the old name is read and then written under the new one.
 */
package com.example.examplemod.realm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmSavedDataTest {
    @TempDir
    Path game;
    Path world;

    @BeforeEach
    void boot() {
        // Mods are loaded before each test, before any server starts.
        ModLoader.load(game, Dist.DEDICATED_SERVER);
        // The folder where the server named world keeps its files inside the game directory.
        world = game.resolve("saves/world");
    }

    private MinecraftServer startServer() {
        // Every call opens the same world, so calling it again restarts the server.
        MinecraftServer server = new MinecraftServer(game, "world");
        server.start();
        return server;
    }

    private static RealmDefinition realm(int x) {
        // Only x varies between the realms this helper builds.
        return RealmDefinition.createNew(UUID.randomUUID(), Level.f_46428_, new BlockPos(x, 64, 0), 16, 0,
                new ResourceLocation("minecraft", "music.overworld"));
    }

    @Test
    void realmsAreOnDiskAfterStopAndComeBackOnTheNextStart() {
        MinecraftServer server = startServer();
        RealmDefinition a = realm(0);
        a.setBgmVolume0to100(35);
        RealmSavedData.get(server).upsert(a);
        RealmSavedData.get(server).upsert(realm(100));
        server.stop();
        // After stop, the file must exist.
        assertTrue(Files.exists(world.resolve("data/bgmfieldmod_realms.dat")));

        MinecraftServer again = startServer();
        RealmSavedData data = RealmSavedData.get(again);
        assertEquals(2, data.size());
        assertEquals(35, data.get(a.id()).bgmVolume0to100());
        assertEquals(a.center(), data.get(a.id()).center());
    }

    @Test
    void legacyDataLoadsAndIsSavedUnderTheNewName() {
        MinecraftServer server = startServer();
        RealmSavedData legacy = new RealmSavedData();
        RealmDefinition a = realm(0);
        legacy.upsert(a);
        // The realm is stored only under the old name examplemod_realms, so no file under the new
        // name appears.
        server.m_129783_().m_8895_().m_164855_("examplemod_realms", legacy);
        server.stop();
        assertFalse(Files.exists(world.resolve("data/bgmfieldmod_realms.dat")));

        MinecraftServer again = startServer();
        // The next start finds the realm through the old name.
        assertEquals(a.id(), RealmSavedData.get(again).get(a.id()).id());
        again.stop();
        // Stopping this server writes the realm under the new name.
        assertTrue(Files.exists(world.resolve("data/bgmfieldmod_realms.dat")));

        // A third start sees one realm, not one copy from each name.
        assertEquals(1, RealmSavedData.get(startServer()).size());
    }
}
