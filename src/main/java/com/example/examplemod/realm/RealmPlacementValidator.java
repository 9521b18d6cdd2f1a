/*
 * Decides whether a new realm may be placed among existing ones. Realms in another dimension, or
 * ones that do not overlap, are skipped. The first overlap with a realm of a different owner
 * denies placement. An overlap with the same owner is allowed only when one realm fully contains
 * the other. An empty collection gives ALLOW.
 */
package com.example.examplemod.realm;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * overlapポリシーの純ロジック。
 * - 他人のRealmとは交差を禁止
 * - 同一オーナーは「完全内包（部分交差禁止）」のみ許可
 */
public final class RealmPlacementValidator {
    public enum Result {
        ALLOW,
        DENY_OVERLAP_OTHER_OWNER,
        DENY_PARTIAL_OVERLAP_SAME_OWNER
    }

    private RealmPlacementValidator() {}

    public static Result validatePlacement(RealmDefinition candidate, Collection<RealmDefinition> existing) {
        UUID owner = candidate.owner();
        ResourceKey<Level> dim = candidate.dimension();

        // The method returns on the first denial, so when several realms conflict, iteration order
        // decides which denial reason is reported.
        for (RealmDefinition other : existing) {
            if (!other.dimension().equals(dim)) {
                continue;
            }

            if (!RealmSpatial.overlaps(candidate, other)) {
                continue;
            }

            boolean sameOwner = other.owner().equals(owner);
            if (!sameOwner) {
                return Result.DENY_OVERLAP_OTHER_OWNER;
            }

            // Same owner overlap is allowed only if full containment.
            boolean nested = RealmSpatial.contains(candidate, other) || RealmSpatial.contains(other, candidate);
            // Nesting is checked both ways, so a larger new realm that fully encloses an existing
            // one of the same owner is allowed as well.
            if (!nested) {
                return Result.DENY_PARTIAL_OVERLAP_SAME_OWNER;
            }
        }

        return Result.ALLOW;
    }
}
