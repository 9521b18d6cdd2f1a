/*
 * Loads mods from a temporary folder through a class loader that adds one folder-based mod. That
 * mod's mods.toml declares an id ShaderCompat looks for, and the test checks that it is reported
 * as present.
 */
package com.example.examplemod.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShaderCompatTest {
    @TempDir
    Path dir;

    @Test
    void aLoadedShaderModIsFound() throws Exception {
        Path shaderMod = dir.resolve("oculus");
        Files.createDirectories(shaderMod.resolve("META-INF"));
        Files.writeString(shaderMod.resolve("META-INF/mods.toml"), "modLoader=\"lowcodefml\"\nloaderVersion=\"[47,)\"\nlicense=\"x\"\n[[mods]]\nmodId=\"oculus\"\n");
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[]{shaderMod.toUri().toURL()}, previous));
        ModLoader.load(dir, Dist.DEDICATED_SERVER);
        // The previous context loader is put back so later code on this thread does not see the
        // extra mod folder.
        Thread.currentThread().setContextClassLoader(previous);
        assertTrue(ShaderCompat.isKnownShaderModPresent());
    }
}
