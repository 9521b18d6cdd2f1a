// Stand-in for the game's resource pack entry (Minecraft 1.20.1): an id and, for a folder pack, its folder.
package net.minecraft.server.packs.repository;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

public class Pack {
    private final String id;
    @Nullable
    private final Path folder;

    public Pack(String id, @Nullable Path folder) {
        this.id = id;
        this.folder = folder;
    }

    public String m_10446_() {
        return id;
    }

    /** The pack's folder, or null for the game's built-in resources. */
    @Nullable
    public Path folder() {
        return folder;
    }

    @Override
    public String toString() {
        return id;
    }
}
