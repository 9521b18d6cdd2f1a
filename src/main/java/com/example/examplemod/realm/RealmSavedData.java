/*
 * Keeps every realm of the server in one SavedData, keyed by realm id and stored under the
 * overworld's data storage no matter which dimension a realm is in. get looks first for the
 * current data name, then for the legacy name, and adopts the legacy data under the new name.
 * Otherwise it registers an empty store. Realms are stored as a list of compound tags under
 * "realms". Each change made through upsert or remove calls m_77762_.
 */
package com.example.examplemod.realm;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.DimensionDataStorage;

import org.jetbrains.annotations.Nullable;

public final class RealmSavedData extends SavedData {
    private static final String DATA_NAME = "bgmfieldmod_realms";
    private static final String LEGACY_DATA_NAME = "examplemod_realms";

    /**
     * Insertion order is kept, so saves and all() always list realms in the same order. Replacing
     * an id keeps its original position.
     */
    private final Map<UUID, RealmDefinition> realmsById = new LinkedHashMap<>();

    /**
     * Always goes through the overworld's storage, so callers in any dimension share one instance.
     */
    public static RealmSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129783_();
        DimensionDataStorage storage = overworld.m_8895_();

        // New canonical storage.
        RealmSavedData current = storage.m_164858_(RealmSavedData::load, DATA_NAME);
        if (current != null) {
            return current;
        }

        // Legacy storage: if present, register it under the new name without touching the legacy file.
        RealmSavedData legacy = storage.m_164858_(RealmSavedData::load, LEGACY_DATA_NAME);
        // The legacy file stays untouched. The same object is registered under DATA_NAME, so later
        // calls find it on the first lookup.
        if (legacy != null) {
            storage.m_164855_(DATA_NAME, legacy);
            // Calls m_77762_ as upsert and remove do after a change, so the adopted legacy data is
            // handled like modified data.
            legacy.m_77762_();
            return legacy;
        }

        RealmSavedData created = new RealmSavedData();
        storage.m_164855_(DATA_NAME, created);
        return created;
    }

    private static RealmSavedData load(CompoundTag tag) {
        RealmSavedData data = new RealmSavedData();
        ListTag list = tag.m_128437_("realms", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag realmTag = list.m_128728_(i);
            // If two tags share an id, the later one replaces the earlier one, which keeps the
            // earlier one's position in the map.
            RealmDefinition realm = RealmDefinition.fromTag(realmTag);
            data.realmsById.put(realm.id(), realm);
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (RealmDefinition realm : realmsById.values()) {
            list.add(realm.toTag());
        }
        tag.m_128365_("realms", list);
        return tag;
    }

    public Collection<RealmDefinition> all() {
        // A read-only view of the live map, so it reflects later upserts and removals.
        return Collections.unmodifiableCollection(realmsById.values());
    }

    @Nullable
    public RealmDefinition get(UUID id) {
        return realmsById.get(id);
    }

    /**
     * Inserts or replaces by id and always calls m_77762_, even when an equal realm is stored
     * again.
     */
    public void upsert(RealmDefinition realm) {
        realmsById.put(realm.id(), realm);
        m_77762_();
    }

    @Nullable
    public RealmDefinition remove(UUID id) {
        RealmDefinition removed = realmsById.remove(id);
        // An unknown id changes nothing and returns null, so nothing is marked.
        if (removed != null) {
            m_77762_();
        }
        return removed;
    }

    public int size() {
        return realmsById.size();
    }
}
