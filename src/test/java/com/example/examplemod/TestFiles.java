/*
 * Writes the files a test game folder needs before it starts: a zip built from name-to-text
 * entries, a common config holding only a pack section, and a small Ogg file whose last page marks
 * a length. quoted turns a path into a TOML literal for packConfig.
 */
package com.example.examplemod;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Files a test game starts with: a zip of text entries, and the common config's pack section. */
public final class TestFiles {
    public static final String PACK_MCMETA = "{\"pack\":{\"pack_format\":15,\"description\":\"test\"}}";

    private TestFiles() {
    }

    public static Path zip(Path file, Map<String, String> entries) throws IOException {
        Files.createDirectories(file.getParent());
        // The zip stream closes before the file stream, so the archive is finished before the file
        // closes. Entries go in the map's iteration order, each written as UTF-8.
        try (OutputStream out = Files.newOutputStream(file); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        return file;
    }

    /** Writes config/bgmfieldmod-common.toml with these [serverResourcePack] values (TOML literals). */
    public static void packConfig(Path gameDir, Map<String, String> values) throws IOException {
        StringBuilder sb = new StringBuilder("[serverResourcePack]\n");
        // Values are copied raw, so strings must bring their own quotes: "9000" gives the line
        // port = 9000, and quoted(path) gives a single-quoted literal. The whole file is replaced.
        values.forEach((k, v) -> sb.append(k).append(" = ").append(v).append('\n'));
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bgmfieldmod-common.toml"), sb.toString());
    }

    /** A minimal Ogg Vorbis file: the identification header page, then a last page at this length. */
    public static Path ogg(Path file, double seconds) throws IOException {
        // Sized to exactly the bytes put (27 + 1 + 30 + 27 = 85), so array() carries no padding.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(27 + 1 + 30 + 27).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) 2).putLong(0).putInt(1).putInt(0).putInt(0)
                .put((byte) 1).put((byte) 30);
        b.put((byte) 1).put("vorbis".getBytes(StandardCharsets.US_ASCII)).putInt(0).put((byte) 1).putInt(44100)
                .putInt(0).putInt(0).putInt(0).put((byte) 0xB8).put((byte) 1);
        // This long is seconds × 44100, truncated; for example, 2.5 seconds gives 110250.
        b.put("OggS".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).put((byte) 4).putLong((long) (seconds * 44100))
                .putInt(1).putInt(1).putInt(0).put((byte) 0);
        Files.createDirectories(file.getParent());
        return Files.write(file, b.array());
    }

    public static String quoted(Path path) {
        // A single-quoted TOML string is literal, so backslashes in a path need no escaping.
        return "'" + path.toAbsolutePath() + "'";
    }
}
