/*
 * Checks what client start does to the user BGM pack: files the user put in it are kept,
 * pack.mcmeta is written, ogg files are renamed to lower-case, collision-free names, sounds.json
 * gets one entry per file, and the pack is selected in options.txt. A second start must leave the
 * files and sounds.json as they were. The second test checks that key 86 flips realm vision on
 * every press.
 */
package com.example.examplemod.client.sound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import com.example.examplemod.TestFiles;
import com.example.examplemod.TestGame;
import com.example.examplemod.TestRealms;
import com.example.examplemod.client.RealmVisionClient;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserBgmPackTest {
    @TempDir
    Path dir;

    @Test
    void clientStartBuildsTheUserPackWithSafeUniqueNamesAndEnablesIt() throws Exception {
        Path pack = dir.resolve("resourcepacks/BGMFields_UserBGM");
        Path bgm = pack.resolve("assets/bgmfieldmod/sounds/bgm");
        Files.createDirectories(pack);
        // A user file that the generator must leave alone.
        Files.writeString(pack.resolve("README.txt"), "mine");
        // Names chosen to clash after renaming: "Song A" and "song_a" both become song_a, so one
        // gets _2; "Rain Drop!" and "RAIN DROP?" become rain_drop_ and rain_drop_2.
        TestFiles.ogg(bgm.resolve("Song A.ogg"), 60);
        TestFiles.ogg(bgm.resolve("song_a.ogg"), 60);
        // The subfolder and the double dot become sub/deep.track, whose sound key is
        // bgm.sub.deep.track.
        TestFiles.ogg(bgm.resolve("Sub/Deep..Track.ogg"), 60);
        TestFiles.ogg(bgm.resolve("calm--night!.ogg"), 60);
        TestFiles.ogg(bgm.resolve("Rain Drop!.ogg"), 60);
        TestFiles.ogg(bgm.resolve("RAIN DROP?.ogg"), 60);

        TestGame game = TestGame.start(dir);

        assertEquals("mine", Files.readString(pack.resolve("README.txt")));
        assertTrue(Files.readString(pack.resolve("pack.mcmeta")).contains("\"pack_format\": 15"));
        assertTrue(Files.exists(bgm.resolve("song_a_2.ogg")));
        assertTrue(Files.exists(bgm.resolve("sub/deep.track.ogg")));
        assertTrue(Files.exists(bgm.resolve("calm--night_.ogg")));
        assertTrue(Files.exists(bgm.resolve("rain_drop_.ogg")));
        assertTrue(Files.exists(bgm.resolve("rain_drop_2.ogg")));
        JsonObject sounds = JsonParser.parseString(Files.readString(pack.resolve("assets/bgmfieldmod/sounds.json"))).getAsJsonObject();
        assertEquals(Set.of("bgm.calm--night_", "bgm.rain_drop_", "bgm.rain_drop_2", "bgm.song_a", "bgm.song_a_2", "bgm.sub.deep.track"),
                new TreeSet<>(sounds.keySet()));
        for (String key : sounds.keySet()) {
            // Each entry must point at an existing file, e.g. bgmfieldmod:bgm/sub/deep.track minus
            // the bgmfieldmod:bgm/ prefix plus .ogg gives sub/deep.track.ogg.
            String name = sounds.getAsJsonObject(key).getAsJsonArray("sounds").get(0).getAsJsonObject().get("name").getAsString();
            assertTrue(Files.exists(bgm.resolve(name.substring("bgmfieldmod:bgm/".length()) + ".ogg")), name);
        }

        assertTrue(UserBgmPack.isUserPackSelected());
        assertTrue(Files.readString(dir.resolve("options.txt")).contains("file/BGMFields_UserBGM"));
        assertTrue(game.mc.m_91106_().m_120354_().contains(new ResourceLocation("bgmfieldmod:bgm.song_a_2")));

        RealmDefinition r = TestRealms.circle(0, 0, 10);
        r.setBgmTrack(new ResourceLocation("bgmfieldmod:bgm.sub.deep.track"));
        RealmSavedData.get(game.server).upsert(r);
        RealmNetwork.sendUpsertNear(game.server, r);
        game.tick(1);
        // A realm using the nested track plays it on the client, so the generated key resolves to
        // a playable sound.
        assertEquals("bgmfieldmod:bgm.sub.deep.track", game.mc.m_91106_().getActiveSounds().get(0).m_7904_().toString());

        // A second start finds every name clean: no file is moved and the entries stay the same.
        Set<Path> files;
        try (var walk = Files.walk(bgm)) {
            files = walk.collect(Collectors.toSet());
        }
        new Minecraft(dir);
        try (var walk = Files.walk(bgm)) {
            assertEquals(files, walk.collect(Collectors.toSet()));
        }
        // Compared as parsed JSON, so only the structure of sounds.json has to match.
        assertEquals(sounds, JsonParser.parseString(Files.readString(pack.resolve("assets/bgmfieldmod/sounds.json"))));
    }

    @Test
    void eachPressOfTheVisionKeyFlipsRealmVision() {
        TestGame game = TestGame.start(dir);
        game.mc.pressKey(86);
        game.tick(1);
        // Realm vision starts on, so one press turns it off.
        assertEquals(false, RealmVisionClient.isEnabled());
        assertEquals("Realm Vision: OFF", game.lastActionBar());
        game.mc.pressKey(86);
        game.mc.pressKey(86);
        game.mc.pressKey(86);
        game.tick(1);
        assertEquals(true, RealmVisionClient.isEnabled());
        assertEquals("Realm Vision: ON", game.lastActionBar());
        // Three presses within one tick flip it three times, ending on; each press also adds an
        // action bar message, four in all.
        assertEquals(4, game.mc.f_91074_.actionBar.size());
    }
}
