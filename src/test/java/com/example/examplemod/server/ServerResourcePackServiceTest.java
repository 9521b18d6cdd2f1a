/*
 * Checks the server resource pack service through the config that TestFiles.packConfig writes. In
 * internal mode the zip is served over HTTP on the configured port, and joining players get its
 * URL, SHA-1, required flag and prompt. With an external url, that URL goes out with the zip's
 * SHA-1, or the configured one when no zip exists, and no port is opened. Invalid packs, a missing
 * host or hash, and enabled false send no request; requestOnJoin starts a game for each config and
 * stops it before returning.
 */
package com.example.examplemod.server;

import static com.example.examplemod.TestFiles.PACK_MCMETA;
import static com.example.examplemod.TestFiles.quoted;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;

import com.example.examplemod.TestFiles;
import com.example.examplemod.TestGame;

import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerResourcePackServiceTest {
    /**
     * Forty lowercase hex digits; the config gives it uppercased and the request must carry it
     * back in this form.
     */
    private static final String SHA1 = "0123456789abcdef0123456789abcdef01234567";

    @TempDir
    Path dir;
    private final HttpClient http = HttpClient.newHttpClient();

    private static int freePort() throws IOException {
        // Port 0 lets the system pick a free port; the socket closes on return so the game can
        // bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private Path pack(Map<String, String> entries) throws IOException {
        // Every pack goes to the same path, so each call replaces the previous zip.
        return TestFiles.zip(dir.resolve("BGMFields_ServerPack.zip"), entries);
    }

    private Path validPack() throws IOException {
        return pack(Map.of("pack.mcmeta", PACK_MCMETA, "assets/bgmfieldmod/sounds.json", "{}"));
    }

    private static String sha1(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
    }

    /** The resource pack request the joining player's client got, or null. */
    private ClientboundResourcePackPacket requestOnJoin(Map<String, String> config) throws IOException {
        TestFiles.packConfig(dir, config);
        TestGame game = TestGame.start(dir);
        ClientboundResourcePackPacket request = game.mc.resourcePackRequest;
        game.mc.stopSingleplayer();
        return request;
    }

    private HttpResponse<byte[]> send(String method, String url, String range) throws Exception {
        // Every method is sent without a body; the Range header is added only when one is given.
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).method(method, HttpRequest.BodyPublishers.noBody());
        if (range != null) b.header("Range", range);
        return http.send(b.build(), HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    void internalModeServesTheZipAndSendsItsUrlAndSha1ToJoiningPlayers() throws Exception {
        Path zip = validPack();
        byte[] bytes = Files.readAllBytes(zip);
        int port = freePort();
        TestFiles.packConfig(dir, Map.of("enabled", "true", "publicHost", "'127.0.0.1'", "port", String.valueOf(port),
                "packFile", quoted(zip), "required", "true", "prompt", "'Please'"));
        TestGame game = TestGame.start(dir);
        // publicHost, the port, the bgmfields path and the zip's file name make up the URL.
        String url = "http://127.0.0.1:" + port + "/bgmfields/BGMFields_ServerPack.zip";

        ClientboundResourcePackPacket request = game.mc.resourcePackRequest;
        assertEquals(url, request.m_132031_());
        assertEquals(sha1(zip), request.m_132034_());
        assertTrue(request.m_179189_());
        assertEquals("Please", request.m_179190_().getString());

        HttpResponse<byte[]> whole = send("GET", url, null);
        assertEquals(200, whole.statusCode());
        assertArrayEquals(bytes, whole.body());
        // Ranges are inclusive: bytes=2-5 returns indexes 2 to 5, which is four bytes, with status
        // 206 and a Content-Range that names the total length.
        HttpResponse<byte[]> part = send("GET", url, "bytes=2-5");
        assertEquals(206, part.statusCode());
        assertArrayEquals(Arrays.copyOfRange(bytes, 2, 6), part.body());
        assertEquals("bytes 2-5/" + bytes.length, part.headers().firstValue("Content-Range").orElseThrow());
        // A suffix range: bytes=-7 returns the last seven bytes.
        assertArrayEquals(Arrays.copyOfRange(bytes, bytes.length - 7, bytes.length), send("GET", url, "bytes=-7").body());
        // An end past the file is cut to the last byte, so this returns index 10 through the end.
        assertArrayEquals(Arrays.copyOfRange(bytes, 10, bytes.length), send("GET", url, "bytes=10-999999").body());
        HttpResponse<byte[]> head = send("HEAD", url, null);
        assertEquals(200, head.statusCode());
        assertEquals(String.valueOf(bytes.length), head.headers().firstValue("Content-Length").orElseThrow());
        assertEquals(405, send("POST", url, null).statusCode());
        // Each gets 416: a unit other than bytes, no dash, a non-numeric start, a zero-length
        // suffix, a start after the end, and a start equal to the length, one past the last index.
        for (String bad : List.of("items=0-1", "bytes=5", "bytes=x-2", "bytes=-0", "bytes=9-3", "bytes=" + bytes.length + "-")) {
            assertEquals(416, send("GET", url, bad).statusCode(), bad);
        }
        // The bare directory path also answers 200.
        assertEquals(200, send("GET", "http://127.0.0.1:" + port + "/bgmfields/", null).statusCode());

        // A replaced zip goes out with its new SHA-1 to the next player who joins.
        validPack();
        Files.writeString(zip, "x", java.nio.file.StandardOpenOption.APPEND);
        // Moved 5000 ms ahead so the rewritten file differs in modification time as well as in
        // content.
        Files.setLastModifiedTime(zip, FileTime.fromMillis(Files.getLastModifiedTime(zip).toMillis() + 5000));
        game.join("Later");
        // Entry 1 of m_11314_ is passed to TestGame.client, and the first pack packet that client
        // received must carry the new hash.
        assertEquals(sha1(zip), TestGame.client(game.server.m_6846_().m_11314_().get(1))
                .received(ClientboundResourcePackPacket.class).get(0).m_132034_());

        Files.delete(zip);
        // While the server runs, a missing zip gives 404.
        assertEquals(404, send("GET", url, null).statusCode());
        game.mc.stopSingleplayer();
        // Once the game stops, nothing listens on the port any more.
        assertThrows(ConnectException.class, () -> send("GET", url, null));
    }

    @Test
    void externalUrlModeSendsTheZipsOrTheConfiguredSha1WithoutAnHttpServer() throws Exception {
        int port = freePort();
        Map<String, String> config = Map.of("enabled", "true", "url", "'https://packs.invalid/p.zip'", "sha1", "'" + SHA1.toUpperCase() + "'",
                "port", String.valueOf(port), "packFile", quoted(dir.resolve("BGMFields_ServerPack.zip")));
        ClientboundResourcePackPacket request = requestOnJoin(config);
        // No zip exists yet, so the configured URL and SHA-1 go out, with the hash lowercased.
        assertEquals("https://packs.invalid/p.zip", request.m_132031_());
        assertEquals(SHA1, request.m_132034_());

        Path zip = validPack();
        // Once a valid zip exists at packFile, its own SHA-1 replaces the configured one.
        assertEquals(sha1(zip), requestOnJoin(config).m_132034_());
        TestFiles.packConfig(dir, config);
        TestGame.start(dir);
        // Even with a port configured, external mode opens no HTTP listener.
        assertThrows(ConnectException.class, () -> send("GET", "http://127.0.0.1:" + port + "/bgmfields/", null));
    }

    @Test
    void invalidPacksMissingUrlOrSha1AndDisabledSendNothing() throws Exception {
        Path zip = dir.resolve("BGMFields_ServerPack.zip");
        Map<String, String> internal = Map.of("enabled", "true", "publicHost", "'127.0.0.1'", "port", String.valueOf(freePort()),
                "packFile", quoted(zip));
        // Three invalid packs: pack.mcmeta not at the zip's root, pack_format 0, and no assets
        // folder.
        for (Map<String, String> entries : List.of(
                Map.of("inner/pack.mcmeta", PACK_MCMETA, "assets/a.txt", ""),
                Map.of("pack.mcmeta", "{\"pack\":{\"pack_format\":0}}", "assets/a.txt", ""),
                Map.of("pack.mcmeta", PACK_MCMETA, "data/a.txt", ""))) {
            pack(entries);
            assertNull(requestOnJoin(internal), entries.keySet().toString());
        }

        validPack();
        // Internal mode with neither publicHost nor a server-ip sends nothing.
        assertNull(requestOnJoin(Map.of("enabled", "true", "port", String.valueOf(freePort()), "packFile", quoted(zip))));
        // server-ip from server.properties serves as the host when publicHost is absent.
        Files.writeString(dir.resolve("server.properties"), "server-ip=127.0.0.1\n");
        int port = freePort();
        assertEquals("http://127.0.0.1:" + port + "/bgmfields/BGMFields_ServerPack.zip",
                requestOnJoin(Map.of("enabled", "true", "port", String.valueOf(port), "packFile", quoted(zip))).m_132031_());

        Files.delete(zip);
        // Too short, a non-hex g, and empty; with the zip deleted there is no file hash to fall
        // back on.
        for (String sha : List.of("'abc'", "'" + SHA1.replace('0', 'g') + "'", "''")) {
            assertNull(requestOnJoin(Map.of("enabled", "true", "url", "'https://packs.invalid/p.zip'", "sha1", sha, "packFile", quoted(zip))), sha);
        }
        validPack();
        // enabled false sends nothing, even with a url and a valid zip.
        assertNull(requestOnJoin(Map.of("enabled", "false", "url", "'https://packs.invalid/p.zip'", "packFile", quoted(zip))));
    }
}
