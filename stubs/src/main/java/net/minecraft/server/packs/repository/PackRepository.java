// Stand-in for the game's resource pack repository (Minecraft 1.20.1): the built-in "vanilla"
// pack and a "file/<folder>" pack for each folder with a pack.mcmeta under resourcepacks/.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class PackRepository {
    private final Path packsDir;
    private final Map<String, Pack> available = new LinkedHashMap<>();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(Path packsDir) {
        this.packsDir = packsDir;
    }

    public void reload() {
        available.clear();
        available.put("vanilla", new Pack("vanilla", null));
        if (Files.isDirectory(packsDir)) {
            try (Stream<Path> dirs = Files.list(packsDir)) {
                dirs.sorted().filter(d -> Files.isRegularFile(d.resolve("pack.mcmeta")))
                        .forEach(d -> available.put("file/" + d.getFileName(), new Pack("file/" + d.getFileName(), d)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        setSelected(selected.stream().map(Pack::m_10446_).toList());
    }

    public Collection<Pack> getAvailablePacks() {
        return List.copyOf(available.values());
    }

    /** The selected packs, lowest first; ids that are not available are dropped. */
    public void setSelected(Collection<String> ids) {
        selected.clear();
        ids.stream().distinct().map(available::get).filter(p -> p != null).forEach(selected::add);
    }

    public Collection<Pack> m_10524_() {
        return List.copyOf(selected);
    }
}
