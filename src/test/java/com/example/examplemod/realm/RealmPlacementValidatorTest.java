/*
 * Checks RealmPlacementValidator against one radius-16 circle at the origin. Another owner may not
 * overlap it, and the same owner may only nest with it. Touching realms, or realms in another
 * dimension, are allowed.
 */
package com.example.examplemod.realm;

import static com.example.examplemod.TestRealms.circle;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class RealmPlacementValidatorTest {
    /**
     * Gives r the owner of another realm, so the pair counts as same-owner.
     */
    private static RealmDefinition ownedBy(RealmDefinition r, RealmDefinition owner) {
        r.setOwner(owner.owner());
        return r;
    }

    @Test
    void overlapRules() {
        RealmDefinition existing = circle(0, 0, 16);
        // Centres 20 apart overlap, since 20 < 16 + 16.
        assertEquals(RealmPlacementValidator.Result.DENY_OVERLAP_OTHER_OWNER,
                RealmPlacementValidator.validatePlacement(circle(20, 0, 16), List.of(existing)));
        assertEquals(RealmPlacementValidator.Result.DENY_PARTIAL_OVERLAP_SAME_OWNER,
                RealmPlacementValidator.validatePlacement(ownedBy(circle(20, 0, 16), existing), List.of(existing)));
        // 4 + 8 = 12 <= 16, so the new realm sits inside the existing one.
        assertEquals(RealmPlacementValidator.Result.ALLOW,
                RealmPlacementValidator.validatePlacement(ownedBy(circle(4, 0, 8), existing), List.of(existing)));
        // The new realm wraps the old one, which is also allowed.
        assertEquals(RealmPlacementValidator.Result.ALLOW,
                RealmPlacementValidator.validatePlacement(ownedBy(circle(0, 0, 40), existing), List.of(existing)));
        // Centres 32 apart equal the sum of the radii, so the circles touch without overlapping.
        assertEquals(RealmPlacementValidator.Result.ALLOW,
                RealmPlacementValidator.validatePlacement(circle(32, 0, 16), List.of(existing)));

        RealmDefinition nether = circle(0, 0, 16);
        nether.setDimension(Level.f_46429_);
        assertEquals(RealmPlacementValidator.Result.ALLOW, RealmPlacementValidator.validatePlacement(nether, List.of(existing)));
    }
}
