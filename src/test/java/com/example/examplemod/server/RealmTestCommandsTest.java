/*
 * Exercises the bgmfields_test command against a game started on a temporary directory whose
 * config names pack.zip as packFile. start writes the zip only when entries are given, then always
 * writes the config, so a null map leaves packFile naming a file that does not exist. The first
 * test checks that line lays out realms from the pack's sounds.json tracks, publishes them to
 * RealmClientCache, and that clear removes only those; the second covers the failure cases.
 */
package com.example.examplemod.server;

import static com.example.examplemod.TestFiles.PACK_MCMETA;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.example.examplemod.TestFiles;
import com.example.examplemod.TestGame;
import com.example.examplemod.TestRealms;
import com.example.examplemod.client.RealmClientCache;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmTestCommandsTest {
    /**
     * The keys are not in name order, so the alpha, mid, zeta order expected below shows the
     * realms follow the tracks sorted by name.
     */
    private static final String SOUNDS = "{\"bgm.zeta\":{\"sounds\":[]},\"bgm.alpha\":{\"sounds\":[]},\"bgm.mid\":{\"sounds\":[]}}";

    @TempDir
    Path dir;

    private TestGame start(Map<String, String> zipEntries) throws Exception {
        Path zip = dir.resolve("pack.zip");
        if (zipEntries != null) TestFiles.zip(zip, zipEntries);
        TestFiles.packConfig(dir, Map.of("packFile", TestFiles.quoted(zip)));
        return TestGame.start(dir);
    }

    private static String lastChat(TestGame game) {
        var chat = game.mc.f_91074_.chat;
        // An empty chat list makes get(-1) throw, so this only works once some reply has arrived.
        return chat.get(chat.size() - 1).getString();
    }

    @Test
    void lineLaysOutRealmsFromThePackTracksAndClearRemovesOnlyThem() throws Exception {
        TestGame game = start(Map.of("pack.mcmeta", PACK_MCMETA, "assets/bgmfieldmod/sounds.json", SOUNDS));
        RealmSavedData data = RealmSavedData.get(game.server);
        RealmDefinition placed = TestRealms.circle(0, 500, 8);
        data.upsert(placed);
        // x 100.5 and z -20.5 floor to block 100 and -21, the first center expected below.
        game.owner.m_6021_(100.5, 70, -20.5);

        // Asked with 5 and 10, yet both the result and the reply say 3: one realm per track.
        assertEquals(3, game.owner.runCommand("/bgmfields_test line 5 10"));
        game.tick(1);
        assertEquals("BGM Fields test: 3 realm(s) created. radius=10 spacing=26", lastChat(game));
        // A reference check, so the hand-placed realm is dropped only when all() gives back that
        // same object.
        List<RealmDefinition> line = data.all().stream().filter(r -> r != placed).toList();
        // Centers step 26 blocks along x (100, 126, 152), the spacing the reply reports.
        assertEquals(List.of(new BlockPos(100, 70, -21), new BlockPos(126, 70, -21), new BlockPos(152, 70, -21)),
                line.stream().map(RealmDefinition::center).toList());
        assertEquals(List.of("bgmfieldmod:bgm.alpha", "bgmfieldmod:bgm.mid", "bgmfieldmod:bgm.zeta"),
                line.stream().map(r -> r.bgmTrack().toString()).toList());
        assertEquals(0xFF5050, line.get(0).color().toRgb24());
        assertEquals(10, line.get(2).radius());
        line.forEach(r -> assertTrue(RealmClientCache.get(new ResourceLocation("overworld"), r.id()) != null));

        // A lone argument and a second value of 301 both fail with 0, leaving 4 realms: the placed
        // one plus the 3 generated.
        assertEquals(0, game.owner.runCommand("bgmfields_test line 9"));
        assertEquals(0, game.owner.runCommand("bgmfields_test line 2 301"));
        assertEquals(4, data.size());

        assertEquals(3, game.owner.runCommand("bgmfields_test clear"));
        game.tick(1);
        assertEquals("BGM Fields test: removed 3 generated realm(s)", lastChat(game));
        assertEquals(List.of(placed), List.copyOf(data.all()));
        line.forEach(r -> assertTrue(RealmClientCache.get(new ResourceLocation("overworld"), r.id()) == null));
    }

    @Test
    void consoleMissingPackAndMissingPermissionFail() throws Exception {
        TestGame game = start(Map.of("pack.mcmeta", PACK_MCMETA, "assets/bgmfieldmod/other.json", "{}"));
        assertEquals(0, game.owner.runCommand("bgmfields_test line"));
        game.tick(1);
        assertEquals("サーバー配布パックから tracks を取得できませんでした（zip/sounds.json を確認）", lastChat(game));

        java.nio.file.Files.delete(dir.resolve("pack.zip"));
        // Cleared so lastChat cannot pass on the message left from the previous run.
        game.mc.f_91074_.chat.clear();
        assertEquals(0, game.owner.runCommand("bgmfields_test line"));
        game.tick(1);
        assertEquals("サーバー配布パックから tracks を取得できませんでした（zip/sounds.json を確認）", lastChat(game));

        List<Component> console = new ArrayList<>();
        // With no entity and permission level 4, the reply lands in the console list because the
        // command refuses a non-player source.
        game.server.m_129892_().m_230957_(new CommandSourceStack(console::add, game.server, null, 4), "bgmfields_test line");
        assertEquals("プレイヤーから実行してください", console.get(0).getString());

        // After the owner's profile goes through m_5750_, clear is no longer a known command for
        // the owner.
        game.server.m_6846_().m_5750_(game.owner.m_36316_());
        assertEquals(0, game.owner.runCommand("bgmfields_test clear"));
        game.tick(1);
        assertTrue(lastChat(game).startsWith("Unknown command"));
        assertEquals(0, RealmSavedData.get(game.server).size());
    }
}
