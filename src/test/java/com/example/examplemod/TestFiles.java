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
        values.forEach((k, v) -> sb.append(k).append(" = ").append(v).append('\n'));
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/bgmfieldmod-common.toml"), sb.toString());
    }

    public static String quoted(Path path) {
        return "'" + path.toAbsolutePath() + "'";
    }
}
