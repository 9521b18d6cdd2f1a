/*
 * Offers a resource-pack zip to players, either through an externally configured URL or through an
 * embedded JDK HttpServer that streams a local zip and supports a single byte range. start reads
 * Config and resolves the URL, pack path and SHA-1, validating the zip when no external URL is
 * set. In that internal mode it then launches the HTTP server and publishes the URL and hash
 * together as one PackInfo; stop clears all of this state. sendTo reads that shared state for each
 * player. In internal mode it first re-hashes the zip when its modification time has moved, so a
 * replaced file is picked up without a restart. Until start has succeeded, sendTo sends nothing.
 */
package com.example.examplemod.server;

import com.example.examplemod.Config;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.HexFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundResourcePackPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;

public final class ServerResourcePackService {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Used both as the HTTP context path and as the tail of the built public URL, so the URL
     * players receive always points at the handler that serves the zip.
     */
    private static final String PATH_ZIP = "/bgmfields/BGMFields_ServerPack.zip";

    private ServerResourcePackService() {}

    /**
     * Holds URL and hash in one immutable value, so a reader of info never sees a new hash paired
     * with an old URL.
     */
    private record PackInfo(String url, String sha1) {}

    /**
     * Non-null only while the internal server runs; stop nulls it so a later ensureHttpServer call
     * creates a fresh one.
     */
    private static HttpServer http;
    /**
     * Read by sendTo and swapped by start, stop and the refresh; null means nothing is sent.
     */
    private static volatile PackInfo info;

    // Internal mode refresh: compare file mtime to detect a replaced zip.
    private static volatile Path currentPackPath;
    /**
     * -1 marks an unknown time and matches what safeLastModifiedMillis returns on failure.
     */
    private static volatile long currentPackLastModifiedMillis = -1L;
    private static volatile String currentUrl;

    /**
     * Starts the internal pack server (HTTP) if configured, or computes SHA1+URL for sending.
     */
    public static void start(MinecraftServer server) {
        // Disabling also tears down any running server and published state from an earlier start.
        if (!Config.serverResourcePackEnabled) {
            stop();
            return;
        }

        try {
            // We require an SHA-1.
            // If packFile exists, SHA-1 is computed from the local file.
            // Otherwise SHA-1 must be provided via config.serverResourcePackSha1.

            String url = resolveUrl(server);
            // Every early return below leaves info unchanged, and the failure is only logged.
            if (url == null) {
                LOGGER.warn("[BGM Fields] serverResourcePack.enabled=true but public URL could not be determined.");
                LOGGER.warn("[BGM Fields] Set serverResourcePack.url (recommended, e.g. https://...), OR set serverResourcePack.publicHost and open port {}.", Config.serverResourcePackPort);
                return;
            }

            // 1) resolve pack file (if provided)
            Path packPath = resolvePackPath(server); // may be null
            if (shouldUseInternalHttpServer()) {
                // INTERNAL MODE: packFile is required and must exist.
                if (packPath == null) {
                    LOGGER.warn("[BGM Fields] serverResourcePack.enabled=true but packFile is empty");
                    return;
                }
                // Relative paths are checked against the process working directory.
                if (!Files.exists(packPath)) {
                    LOGGER.warn("[BGM Fields] server resource pack zip not found: {}", packPath);
                    LOGGER.warn("[BGM Fields] Put your pack zip there, or change serverResourcePack.packFile in config/bgmfieldmod-common.toml");
                    return;
                }
                // Fast zip validation to prevent clients from failing to load the pack.
                if (!validatePackZip(packPath)) {
                    LOGGER.warn("[BGM Fields] Resource pack zip is invalid; will NOT send it to clients.");
                    LOGGER.warn("[BGM Fields] Fix the zip structure so that pack.mcmeta is at the ZIP root (same level as assets/). ");
                    return;
                }
            }

            // 2) SHA1
            // External URL mode can omit packFile, but then you must provide sha1.
            String sha1 = resolveSha1(packPath);
            // In external-URL mode a packFile that exists still wins; the config hash is only
            // consulted when there is no local file.
            if (sha1 == null) {
                LOGGER.warn("[BGM Fields] serverResourcePack.enabled=true but SHA-1 could not be determined.");
                LOGGER.warn("[BGM Fields] Provide the zip at serverResourcePack.packFile, OR set serverResourcePack.sha1 manually.");
                return;
            }

            // 3) start HTTP (only for internal mode)
            if (shouldUseInternalHttpServer()) {
                // The server starts before info is published, so no player receives an internal
                // URL before something is listening on it.
                ensureHttpServer(packPath);
            }

            info = new PackInfo(url, sha1);

            // Store refresh metadata (used by the internal-mode refresh)
            currentPackPath = packPath;
            currentUrl = url;
            // Records the mtime that matches the hash just computed; the refresh compares against
            // this to detect a replaced zip.
            currentPackLastModifiedMillis = safeLastModifiedMillis(packPath);

            LOGGER.info("[BGM Fields] Server resource pack enabled");
            LOGGER.info("[BGM Fields]  mode:  {}", shouldUseInternalHttpServer() ? "internal-http" : "external-url");
            LOGGER.info("[BGM Fields]  zip:   {}", packPath);
            LOGGER.info("[BGM Fields]  url:   {}", url);
            LOGGER.info("[BGM Fields]  sha1:  {}", sha1);
            LOGGER.info("[BGM Fields]  required: {}", Config.serverResourcePackRequired);
        } catch (Exception e) {
            LOGGER.error("[BGM Fields] Failed to start server resource pack service", e);
        }
    }

    public static void stop() {
        info = null;

        currentPackPath = null;
        currentUrl = null;
        currentPackLastModifiedMillis = -1L;

        // stop(0) closes the listener without waiting for in-flight exchanges; failures are
        // ignored so the state is always reset.
        if (http != null) {
            try { http.stop(0); } catch (Exception ignored) {}
            http = null;
        }
    }

    /**
     * Sends the resource pack request to a player.
     */
    public static void sendTo(ServerPlayer player) {
        // Checks the live Config flag, so disabling it stops new requests even if info is still
        // set.
        if (!Config.serverResourcePackEnabled) return;

        // If the user replaces the zip without restarting the server, refresh SHA-1 automatically (internal mode only).
        refreshSha1IfInternalPackChanged();

        // Reads info once after the refresh, so the url and sha1 in the packet come from the same
        // PackInfo.
        PackInfo pack = info;
        if (pack == null) return;

        // A null or blank prompt leaves prompt null, so no custom message goes into the packet.
        Component prompt = null;
        if (Config.serverResourcePackPrompt != null && !Config.serverResourcePackPrompt.isBlank()) {
            prompt = Component.m_237113_(Config.serverResourcePackPrompt);
        }

        ClientboundResourcePackPacket pkt = new ClientboundResourcePackPacket(
                pack.url,
                pack.sha1,
                Config.serverResourcePackRequired,
                prompt
        );
        player.f_8906_.m_9829_(pkt);
        LOGGER.info("[BGM Fields] Sent resource pack request to {} ({})", player.m_36316_().getName(), pack.url);
    }

    /**
     * If the internal pack zip file changed (mtime), recompute SHA-1 and update what is sent to clients.
     */
    private static void refreshSha1IfInternalPackChanged() {
        // Only internal mode can refresh, because external mode has no file guaranteed to match
        // what the URL serves.
        if (!shouldUseInternalHttpServer()) return;

        Path path = currentPackPath;
        String url = currentUrl;
        // Both are null after stop or before a successful start, so the refresh is then a no-op.
        if (path == null || url == null || url.isBlank()) return;

        try {
            if (!Files.exists(path)) return;
            long mtime = safeLastModifiedMillis(path);
            if (mtime < 0) return;
            // An unchanged mtime skips hashing, so the usual per-player cost is a couple of file
            // attribute reads.
            if (mtime == currentPackLastModifiedMillis) return;

            String newSha1 = sha1Hex(path);
            // Updated only after hashing succeeds; if sha1Hex throws, the old mtime stays and the
            // next sendTo tries again.
            currentPackLastModifiedMillis = mtime;

            PackInfo cur = info;
            // A touched file with identical bytes keeps the current PackInfo and logs nothing.
            if (cur == null || !newSha1.equals(cur.sha1)) {
                info = new PackInfo(url, newSha1);
                LOGGER.info("[BGM Fields] Server resource pack updated; refreshed SHA-1: {}", newSha1);
            }
        } catch (Exception e) {
            LOGGER.warn("[BGM Fields] Failed to refresh server resource pack SHA-1: {}", e.toString());
        }
    }

    /**
     * Turns a null path, a missing file or an I/O error into -1 instead of throwing.
     */
    private static long safeLastModifiedMillis(Path path) {
        try {
            if (path == null) return -1;
            if (!Files.exists(path)) return -1;
            return Files.getLastModifiedTime(path).toMillis();
        } catch (Exception ignored) {
            return -1;
        }
    }

    @SuppressWarnings("restriction")
    private static void ensureHttpServer(Path packZipPath) throws IOException {
        // If a server already runs, it keeps the zip path and port it was created with, even if
        // start now resolved different ones.
        if (http != null) return;

        InetSocketAddress addr = new InetSocketAddress("0.0.0.0", Config.serverResourcePackPort);
        HttpServer server = HttpServer.create(addr, 0);

        // HttpServer picks the longest matching context, so the zip path wins over the broader
        // /bgmfields/ page registered next.
        server.createContext(PATH_ZIP, new ZipHandler(packZipPath));

        // simple / info page (optional)
        server.createContext("/bgmfields/", exchange -> {
            // Answers any other path under /bgmfields/ with a short text page listing the zip
            // path.
            byte[] msg = "BGM Fields resource pack server\n/bgmfields/BGMFields_ServerPack.zip\n".getBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, msg.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(msg);
            }
        });

        // With a null executor the JDK default is used, which handles exchanges on the server's
        // own thread, one at a time.
        server.setExecutor(null); // default executor
        server.start();

        // Assigned only after start() succeeds, so a failed bind leaves http null and a later
        // start can retry.
        http = server;
        LOGGER.info("[BGM Fields] Internal HTTP server started on port {}", Config.serverResourcePackPort);
    }

    private static Path resolvePackPath(MinecraftServer server) {
        String file = Config.serverResourcePackFile;
        // No path means external mode must rely on the configured sha1.
        if (file == null || file.isBlank()) return null;

        // relative path is resolved from the working directory
        Path p = Path.of(file);
        if (!p.isAbsolute()) {
            // For example packs/p.zip becomes ./packs/p.zip and normalizes back to packs/p.zip,
            // which stays relative to the working directory.
            p = Path.of(".").resolve(p); // normalizes later
        }
        return p.normalize();
    }

    private static boolean shouldUseInternalHttpServer() {
        // Internal mode is used when no external URL is configured.
        String url = Config.serverResourcePackUrl;
        // An empty or whitespace-only URL selects internal mode, consistent with resolveUrl
        // trimming before its emptiness check.
        return (url == null) || url.isBlank();
    }


    private static String resolveUrl(MinecraftServer server) {
        String url = Config.serverResourcePackUrl;
        if (url == null) {
            url = "";
        }
        // A configured URL is returned as given after trimming; it is not checked for scheme or
        // reachability.
        url = url.trim();
        if (!url.isEmpty()) {
            return url;
        }

        // Otherwise build http://host:port/bgmfields/BGMFields_ServerPack.zip
        return buildPublicUrl(server);
    }

    private static String resolveSha1(Path packPath) throws Exception {
        // A readable local file always overrides the configured hash, so the two can never
        // disagree.
        if (packPath != null && Files.exists(packPath)) {
            return sha1Hex(packPath);
        }

        String sha1 = Config.serverResourcePackSha1;
        if (sha1 == null) {
            sha1 = "";
        }
        sha1 = sha1.trim();
        if (sha1.isEmpty()) {
            return null;
        }

        // Validate basic format (40 hex chars)
        sha1 = sha1.toLowerCase();
        // Lowercasing first lets an uppercase hex hash pass and matches the lowercase output of
        // sha1Hex, so refresh comparisons line up.
        if (sha1.length() != 40) {
            LOGGER.warn("[BGM Fields] serverResourcePack.sha1 should be 40 hex chars, got length {}", sha1.length());
            return null;
        }
        for (int i = 0; i < sha1.length(); i++) {
            char c = sha1.charAt(i);
            boolean ok = (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
            if (!ok) {
                LOGGER.warn("[BGM Fields] serverResourcePack.sha1 contains non-hex character at index {}", i);
                return null;
            }
        }
        return sha1;
    }


    private static String buildPublicUrl(MinecraftServer server) {
        // If the user set a public host, use it. Otherwise, try to deduce from server config (server-ip).
        String host = Config.serverResourcePackPublicHost;
        if (host != null) {
            host = host.trim();
        }
        // publicHost takes priority; the server value is the fallback only when publicHost is null
        // or blank after trimming.
        if (host == null || host.isEmpty()) {
            // Fall back to the server-ip from the server properties.
            String serverIp = server.m_130009_();
            if (serverIp != null && !serverIp.isBlank()) {
                host = serverIp.trim();
            }
        }
        if (host == null || host.isEmpty()) {
            return null;
        }
        return "http://" + host + ":" + Config.serverResourcePackPort + PATH_ZIP;
    }

    private static String sha1Hex(Path file) throws Exception {
        // Streams the file in 8 KiB chunks, so large packs are hashed without loading them fully
        // into memory.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[8192];
            int r;
            while ((r = in.read(buf)) > 0) {
                md.update(buf, 0, r);
            }
        }
        // HexFormat.of() emits lowercase, giving the 40-character form compared in the refresh.
        return HexFormat.of().formatHex(md.digest());
    }

    @SuppressWarnings("restriction")
    private static final class ZipHandler implements HttpHandler {
        /**
         * Fixed at creation; the file at this path is re-checked and re-measured on every request,
         * so a replaced zip is served without recreating the handler.
         */
        private final Path zip;
        private ZipHandler(Path zip) { this.zip = zip; }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            final String method = exchange.getRequestMethod();
            // Any method other than GET or HEAD gets 405 with no body; -1 as the length tells
            // HttpServer no body follows.
            if (!"GET".equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(405, -1);
                exchange.close();
                return;
            }

            // Checked per request, so deleting the zip while running yields 404 rather than an
            // exception.
            if (!Files.exists(zip)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }

            Headers headers = exchange.getResponseHeaders();
            headers.add("Content-Type", "application/zip");
            headers.add("Cache-Control", "no-cache");
            // Advertising byte ranges lets clients resume or split downloads through the Range
            // handling below.
            headers.add("Accept-Ranges", "bytes");

            // Taken before parsing so both full and partial responses use the same total length.
            long len = Files.size(zip);

            // Parse Range header (single-range only)
            String rangeHdr = exchange.getRequestHeaders().getFirst("Range");
            if (rangeHdr != null) {
                rangeHdr = rangeHdr.trim();
            }
            long start = 0;
            // Defaults describe the whole file; for a 1000-byte zip start=0 and end=999.
            long end = len - 1;
            boolean partial = false;

            if (rangeHdr != null && !rangeHdr.isEmpty()) {
                // bytes=start-end
                if (!rangeHdr.startsWith("bytes=")) {
                    // Only the bytes unit is supported; any other unit gets 416 with no
                    // Content-Range header.
                    exchange.sendResponseHeaders(416, -1); // Range Not Satisfiable
                    exchange.close();
                    return;
                }
                String spec = rangeHdr.substring("bytes=".length());
                // Only handle first range (ignore trailing weirdness)
                int dash = spec.indexOf('-');
                if (dash < 0) {
                    headers.add("Content-Range", "bytes */" + len);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                // For example bytes=500- leaves endText empty, so end stays at len-1 and the range
                // covers bytes 500 to 999 of a 1000-byte file.
                String startText = spec.substring(0, dash).trim();
                String endText = spec.substring(dash + 1).trim();
                // A multi-range header such as bytes=0-1,5-6 gives endText 1,5-6, which fails to
                // parse and ends in 416.
                try {
                    if (!startText.isEmpty()) start = Long.parseLong(startText);
                    if (!endText.isEmpty()) end = Long.parseLong(endText);
                } catch (NumberFormatException ignored) {
                    headers.add("Content-Range", "bytes */" + len);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }

                // Suffix range: -N
                if (startText.isEmpty() && !endText.isEmpty()) {
                    // In suffix form the parsed end is the byte count; for bytes=-200 on 1000
                    // bytes start becomes 800 and end 999, and a suffix larger than the file
                    // starts at 0.
                    long suffix = end;
                    if (suffix <= 0) {
                        headers.add("Content-Range", "bytes */" + len);
                        exchange.sendResponseHeaders(416, -1);
                        exchange.close();
                        return;
                    }
                    start = Math.max(0, len - suffix);
                    end = len - 1;
                }

                // Rejects starts at or past the end of the file; for 1000 bytes, bytes=1000- fails
                // here with 416.
                if (start < 0 || end < start || start >= len) {
                    headers.add("Content-Range", "bytes */" + len);
                    exchange.sendResponseHeaders(416, -1);
                    exchange.close();
                    return;
                }
                // Clamps an over-long end, so bytes=900-2000 on 1000 bytes serves 900 to 999,
                // which is 100 bytes.
                end = Math.min(end, len - 1);
                partial = true;
            }

            // HEAD must not write a body
            if ("HEAD".equalsIgnoreCase(method)) {
                if (partial) {
                    // Sends the same Content-Length and Content-Range a GET would, but -1 as the
                    // length keeps the body empty.
                    long rlen = (end - start + 1);
                    headers.add("Content-Length", String.valueOf(rlen));
                    headers.add("Content-Range", "bytes " + start + "-" + end + "/" + len);
                    exchange.sendResponseHeaders(206, -1);
                } else {
                    headers.add("Content-Length", String.valueOf(len));
                    exchange.sendResponseHeaders(200, -1);
                }
                exchange.close();
                return;
            }

            // GET
            if (partial) {
                long rlen = (end - start + 1);
                headers.add("Content-Length", String.valueOf(rlen));
                headers.add("Content-Range", "bytes " + start + "-" + end + "/" + len);
                // The fixed length rlen makes HttpServer expect exactly that many bytes, so the
                // copy loop below must not write more.
                exchange.sendResponseHeaders(206, rlen);
                try (InputStream in = Files.newInputStream(zip);
                     OutputStream os = exchange.getResponseBody()) {
                    // skip
                    in.skipNBytes(start);

                    byte[] buf = new byte[8192];
                    long remaining = rlen;
                    int r;
                    // Each read is capped at the remaining count so the last chunk never
                    // overshoots; a file that shrank since Files.size ends the loop early at end
                    // of stream.
                    while (remaining > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, remaining))) >= 0) {
                        os.write(buf, 0, r);
                        remaining -= r;
                    }
                } finally {
                    exchange.close();
                }
                return;
            }

            // The whole-file path repeats the explicit header, and sendResponseHeaders with len
            // fixes the body size to the bytes copied.
            headers.add("Content-Length", String.valueOf(len));
            exchange.sendResponseHeaders(200, len);
            try (OutputStream os = exchange.getResponseBody()) {
                Files.copy(zip, os);
            } finally {
                exchange.close();
            }
        }
    }
    /**
     * Validates a pack zip for common structural issues that cause client-side pack format failures.
     *
     * <p>Checks that <code>pack.mcmeta</code> is located at the zip root, that it contains a positive
     * <code>pack.pack_format</code>, and that the zip has an <code>assets/</code> folder at its root.</p>
     */

    private static boolean validatePackZip(Path zipPath) {
        // Entry names are decoded as UTF-8; an unreadable or corrupt zip lands in the IOException
        // branch and counts as invalid.
        try (ZipFile zf = new ZipFile(zipPath.toFile(), StandardCharsets.UTF_8)) {
            // getEntry with a bare name matches only a root-level entry, so a pack.mcmeta inside a
            // folder is missed here.
            ZipEntry mcmeta = zf.getEntry("pack.mcmeta");
            if (mcmeta == null) {
                // Detect common mistake: pack.mcmeta nested under a single folder
                ZipEntry nested = null;
                String nestedName = null;
                // Scans for the first nested pack.mcmeta only to log a more helpful message; the
                // zip is rejected either way.
                Enumeration<? extends ZipEntry> entries = zf.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    if (name == null) continue;
                    if (name.endsWith("/pack.mcmeta") || name.equals("pack.mcmeta")) {
                        nested = entry;
                        nestedName = name;
                        break;
                    }
                }
                if (nested != null) {
                    LOGGER.warn("[BGM Fields] pack.mcmeta is NOT at zip root. Found: {}", nestedName);
                    LOGGER.warn("[BGM Fields] Re-zip so that pack.mcmeta is at the top level of the zip.");
                } else {
                    LOGGER.warn("[BGM Fields] pack.mcmeta is missing in zip: {}", zipPath);
                }
                return false;
            }

            String metaText;
            try (InputStream in = zf.getInputStream(mcmeta)) {
                // Reads the whole pack.mcmeta as UTF-8 text before parsing.
                metaText = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }

            // Parse JSON (Mojang's gson on the game classpath)
            JsonObject obj;
            try {
                // Malformed JSON throws JsonParseException; valid JSON that is an array or
                // primitive is rejected on the next line.
                JsonElement el = JsonParser.parseString(metaText);
                if (!el.isJsonObject()) {
                    LOGGER.warn("[BGM Fields] pack.mcmeta is not a JSON object");
                    return false;
                }
                obj = el.getAsJsonObject();
            } catch (JsonParseException ex) {
                LOGGER.warn("[BGM Fields] pack.mcmeta JSON parse failed: {}", ex.toString());
                return false;
            }

            // Requires the top level to hold a pack object, which in turn must hold pack_format.
            if (!obj.has("pack") || !obj.get("pack").isJsonObject()) {
                LOGGER.warn("[BGM Fields] pack.mcmeta missing 'pack' object");
                return false;
            }
            JsonObject pack = obj.getAsJsonObject("pack");
            if (!pack.has("pack_format") || !pack.get("pack_format").isJsonPrimitive()) {
                LOGGER.warn("[BGM Fields] pack.mcmeta missing 'pack.pack_format'");
                return false;
            }

            try {
                // A quoted numeric string such as "15" also passes, since Gson parses a string
                // primitive as an int; a non-numeric value fails with NumberFormatException.
                int packFormat = pack.get("pack_format").getAsInt();
                if (packFormat <= 0) {
                    LOGGER.warn("[BGM Fields] pack.mcmeta pack_format is invalid: {}", packFormat);
                    return false;
                }
            } catch (IllegalStateException | NumberFormatException ex) {
                LOGGER.warn("[BGM Fields] pack.mcmeta pack_format is not an int: {}", ex.toString());
                return false;
            }

            boolean hasAssets = false;
            // Makes a second pass over the entries because the first scan runs only when
            // pack.mcmeta is missing from the root.
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                if (name == null) continue;
                // Any entry under assets/ counts, so a zip without explicit directory entries
                // still passes as long as it holds a file there.
                if (name.startsWith("assets/")) {
                    hasAssets = true;
                    break;
                }
            }
            if (!hasAssets) {
                LOGGER.warn("[BGM Fields] zip does not contain assets/ at root. Is it a data pack or nested folder zip?");
                return false;
            }

            return true;
        } catch (IOException ex) {
            LOGGER.warn("[BGM Fields] Failed to read zip for validation: {}", ex.toString());
            return false;
        }
    }

}
