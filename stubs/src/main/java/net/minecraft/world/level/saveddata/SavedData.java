// Stand-in for the game's saved data (Minecraft 1.20.1): a tag written to the world folder when dirty.
package net.minecraft.world.level.saveddata;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public abstract class SavedData {
    private boolean dirty;

    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        m_77760_(true);
    }

    public void m_77760_(boolean dirty) {
        this.dirty = dirty;
    }

    public void m_77757_(File file) {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        root.m_128405_("DataVersion", 3465);
        try {
            NbtIo.m_128944_(root, file);
        } catch (IOException e) {
            // The game logs a failed write and clears the flag anyway; here it throws and stays
            // dirty.
            throw new UncheckedIOException("Could not save data " + this, e);
        }
        m_77760_(false);
    }
}
