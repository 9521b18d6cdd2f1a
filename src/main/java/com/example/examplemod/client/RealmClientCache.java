/*
 * Keeps a client-side copy of realm definitions, grouped by dimension and then by realm id, and
 * picks which realm applies at a block position. applySnapshot replaces a whole dimension's set,
 * upsert and remove change single entries, and getAllFor and get read them back. selectRealmAt
 * filters one dimension's realms to those containing the position and ranks the rest. Every public
 * method works on the one static map and is synchronized on the class, so updates and selection
 * never interleave with each other.
 */
package com.example.examplemod.client;

import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSpatial;
import com.mojang.logging.LogUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * クライアント（プレイヤー）側のRealmキャッシュ。
 *
 * <p>
 * ディメンションごとにRealmをIDで保持する。
 */
public final class RealmClientCache {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * The outer key is the dimension and the inner map keys realms by id, so a second realm with
     * an id already present replaces the first.
     */
    private static final Map<ResourceLocation, Map<UUID, RealmDefinition>> REALMS_BY_DIM = new HashMap<>();

    private RealmClientCache() {
    }

    public static synchronized void applySnapshot(ResourceLocation dimension, Collection<RealmDefinition> realms) {
        // A fresh map is built and swapped in, so realms missing from the snapshot are dropped. If
        // the snapshot repeats an id, the last one wins, and an empty snapshot leaves the
        // dimension present but empty.
        Map<UUID, RealmDefinition> map = new HashMap<>();
        for (RealmDefinition realm : realms) {
            map.put(realm.id(), realm);
        }
        REALMS_BY_DIM.put(dimension, map);

        LOGGER.debug("[BGM Fields] Client applied realm snapshot: dim={} count={}", dimension, map.size());
    }

    public static synchronized void upsert(RealmDefinition realm) {
        // The dimension key comes from the realm itself, where applySnapshot and remove take it as
        // an argument. A dimension with no map yet gets an empty one first.
        ResourceLocation dim = realm.dimension().m_135782_();
        REALMS_BY_DIM.computeIfAbsent(dim, k -> new HashMap<>()).put(realm.id(), realm);

        LOGGER.debug("[BGM Fields] Client upsert realm: dim={} id={} center={} r={}", dim, realm.id(), realm.center(),
                realm.radius());
    }

    public static synchronized void remove(ResourceLocation dimension, UUID realmId) {
        Map<UUID, RealmDefinition> map = REALMS_BY_DIM.get(dimension);
        // An unknown dimension or id is ignored, and the debug line is logged either way.
        if (map != null) {
            map.remove(realmId);
        }

        LOGGER.debug("[BGM Fields] Client removed realm: dim={} id={}", dimension, realmId);
    }

    public static synchronized Collection<RealmDefinition> getAllFor(ResourceLocation dimension) {
        Map<UUID, RealmDefinition> map = REALMS_BY_DIM.get(dimension);
        if (map == null) {
            return Collections.emptyList();
        }
        // The view is read-only but backed by the live inner map, so later updates show through it
        // even after the lock is released.
        return Collections.unmodifiableCollection(map.values());
    }

    @Nullable
    public static synchronized RealmDefinition get(ResourceLocation dimension, UUID realmId) {
        Map<UUID, RealmDefinition> map = REALMS_BY_DIM.get(dimension);
        return (map == null) ? null : map.get(realmId);
    }

    /**
     * プレイヤー位置（xz優先）に基づいて、最も優先度の高いRealmを選択する。
     *
     * @param dimension       ディメンション
     * @param playerPos       プレイヤー位置
     * @param requireEnabled  trueならenabledのRealmのみ対象とする
     */
    @Nullable
    public static synchronized RealmDefinition selectRealmAt(ResourceLocation dimension, BlockPos playerPos,
            boolean requireEnabled) {
        Collection<RealmDefinition> realms = getAllFor(dimension);
        if (realms.isEmpty()) {
            return null;
        }

        // Ranking puts higher priority first, then smaller radius, then smaller squared distance
        // to the center. For example, priority 5 with radius 40 beats priority 5 with radius 60
        // even when farther away, and priority 6 beats both.
        Comparator<RealmDefinition> comparator = Comparator.comparingInt(RealmDefinition::priority).reversed()
                .thenComparingInt(RealmDefinition::radius).thenComparingLong(r -> dist2(r, playerPos));

        RealmDefinition best = null;
        for (RealmDefinition realm : realms) {
            if (requireEnabled && !realm.enabled()) {
                continue;
            }
            if (!RealmSpatial.isInside(realm, playerPos)) {
                continue;
            }

            if (best == null) {
                best = realm;
                continue;
            }
            // Only a strictly better realm replaces best, so on a full tie the first one iterated
            // is kept, and HashMap iteration order decides which that is.
            if (comparator.compare(realm, best) < 0) {
                best = realm;
            }
        }
        return best;
    }

    /**
     * This is the squared distance on the two axes read here, with no third term. Widening to long
     * before subtracting and squaring keeps large coordinates from overflowing an int.
     */
    private static long dist2(RealmDefinition realm, BlockPos pos) {
        long dx = (long) realm.center().m_123341_() - (long) pos.m_123341_();
        long dz = (long) realm.center().m_123343_() - (long) pos.m_123343_();
        return dx * dx + dz * dz;
    }
}
