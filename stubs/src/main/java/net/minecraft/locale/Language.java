// Stand-in for the game's language table (Minecraft 1.20.1): en_us.json of every namespace on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public final class Language {
    private static Language instance;
    private final Map<String, String> table = new HashMap<>();

    public static synchronized Language m_128107_() {
        if (instance == null) {
            instance = new Language();
            instance.loadClassPath();
        }
        return instance;
    }

    private void loadClassPath() {
        try {
            Enumeration<URL> roots = Thread.currentThread().getContextClassLoader().getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("jar".equals(url.getProtocol())) {
                    try (FileSystem fs = FileSystems.newFileSystem(java.net.URI.create(url.toString().substring(0, url.toString().indexOf("!/"))), Collections.emptyMap())) {
                        loadAssets(fs.getPath("/assets"));
                    }
                } else {
                    loadAssets(Path.of(url.toURI()));
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("Could not read lang files", e);
        }
    }

    /** Reads assets/<namespace>/lang/en_us.json below the given assets folder. */
    public void loadAssets(Path assets) throws IOException {
        if (!Files.isDirectory(assets)) return;
        try (Stream<Path> namespaces = Files.list(assets)) {
            for (Path ns : namespaces.toList()) {
                Path lang = ns.resolve("lang").resolve("en_us.json");
                if (!Files.exists(lang)) continue;
                try (Reader r = new InputStreamReader(Files.newInputStream(lang), StandardCharsets.UTF_8)) {
                    JsonObject o = JsonParser.parseReader(r).getAsJsonObject();
                    // Values are kept as written; the game's loader rewrites %d and %f style
                    // format codes to %s.
                    o.entrySet().forEach(e -> table.put(e.getKey(), e.getValue().getAsString()));
                }
            }
        }
    }

    public String m_6834_(String key) {
        return table.getOrDefault(key, key);
    }

}
