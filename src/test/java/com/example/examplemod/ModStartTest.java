/*
 * Boots the game twice on one temporary folder. The first start must load the mod, write both
 * config files and leave their defaults in the static fields. The second start must read edits
 * made to those files in between.
 */
package com.example.examplemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModStartTest {
    @TempDir
    Path game;

    @Test
    void hostLoadsTheModWritesDefaultConfigsAndReadsEditedValuesOnTheNextStart() throws IOException {
        new Minecraft(game);
        assertInstanceOf(ExampleMod.class, ModLoader.get().mods().get(ExampleMod.MODID).mod());

        Path common = game.resolve("config/bgmfieldmod-common.toml");
        Path client = game.resolve("config/bgmfieldmod-client.toml");
        assertTrue(Files.readString(common).contains("[serverResourcePack]"));
        assertFalse(Config.serverResourcePackEnabled);
        assertEquals(8080, Config.serverResourcePackPort);
        assertEquals("", Config.serverResourcePackUrl);
        assertTrue(ClientConfig.autoEnableUserBgmPack);

        // The replaces only work while the written TOML keeps these exact default lines; if the
        // format changes, nothing is replaced and the asserts after the second start fail instead
        // of this step.
        Files.writeString(common, Files.readString(common)
                .replace("enabled = false", "enabled = true")
                .replace("port = 8080", "port = 9123")
                .replace("publicHost = \"\"", "publicHost = \"127.0.0.1\""));
        Files.writeString(client, Files.readString(client).replace("autoEnableUserBgmPack = true", "autoEnableUserBgmPack = false"));

        // Same folder, so this start reads the edited files and overwrites the static fields the
        // first start set.
        new Minecraft(game);
        assertTrue(Config.serverResourcePackEnabled);
        assertEquals(9123, Config.serverResourcePackPort);
        assertEquals("127.0.0.1", Config.serverResourcePackPublicHost);
        assertFalse(ClientConfig.autoEnableUserBgmPack);
    }
}
