/*
 * Checks RealmSpatial's overlap, containment and point tests for circles, boxes and mixed pairs,
 * with and without a Y range. In the horizontal plane overlap is strict, so shapes that only touch
 * do not overlap. Containment, point tests and shared Y bounds include the boundary.
 */
package com.example.examplemod.realm;

import static com.example.examplemod.TestRealms.box;
import static com.example.examplemod.TestRealms.circle;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class RealmSpatialTest {
    /**
     * Sets a Y range on r and returns r for inline use.
     */
    static RealmDefinition withY(RealmDefinition r, int minY, int maxY) {
        r.setYRange(true, minY, maxY);
        return r;
    }

    @Test
    void circlesOverlapOnlyWhenCloserThanTheRadiiAndContainFromInsideInclusively() {
        // A centre distance of 10 equals 5 + 5, so the circles only touch; at 9 they overlap.
        assertFalse(RealmSpatial.overlaps(circle(0, 0, 5), circle(10, 0, 5)));
        assertTrue(RealmSpatial.overlaps(circle(0, 0, 5), circle(9, 0, 5)));
        // 10 + 6 = 16 fits exactly in radius 16; 11 + 6 = 17 does not.
        assertTrue(RealmSpatial.contains(circle(0, 0, 16), circle(10, 0, 6)));
        assertFalse(RealmSpatial.contains(circle(0, 0, 16), circle(11, 0, 6)));
        assertFalse(RealmSpatial.contains(circle(0, 0, 6), circle(0, 0, 16)));
    }

    @Test
    void boxesTouchingEdgesDoNotOverlapAndContainmentIsInclusive() {
        // The boxes span x -4..4 and 4..12, sharing only an edge.
        assertFalse(RealmSpatial.overlaps(box(0, 0, 4, 4), box(8, 0, 4, 4)));
        // Shifted to x 3..11 and z -1..7, the boxes cross on both axes.
        assertTrue(RealmSpatial.overlaps(box(0, 0, 4, 4), box(7, 3, 4, 4)));
        assertFalse(RealmSpatial.overlaps(box(0, 0, 4, 4), box(7, 8, 4, 4)));
        // The inner box reaches x 10, the outer edge; centred at 7 it would reach 11.
        assertTrue(RealmSpatial.contains(box(0, 0, 10, 5), box(6, 0, 4, 5)));
        assertFalse(RealmSpatial.contains(box(0, 0, 10, 5), box(7, 0, 4, 5)));
    }

    @Test
    void circleAndBoxMix() {
        assertTrue(RealmSpatial.overlaps(circle(0, 0, 1), box(0, 0, 10, 10)));
        // The nearest box point is at x 10, exactly 5 away, so the circle only touches; the circle
        // centred at 14 is 4 away and overlaps.
        assertFalse(RealmSpatial.overlaps(circle(15, 0, 5), box(0, 0, 10, 10)));
        assertTrue(RealmSpatial.overlaps(box(0, 0, 10, 10), circle(14, 0, 5)));
        // Corner (13, 14) is farther than 18 from the circle centre but within 20.
        assertTrue(RealmSpatial.contains(circle(0, 0, 20), box(3, 4, 10, 10)));
        assertFalse(RealmSpatial.contains(circle(0, 0, 18), box(3, 4, 10, 10)));
        // The circle spans x 0..10 inside the box; centred at 6 it would reach 11.
        assertTrue(RealmSpatial.contains(box(0, 0, 10, 10), circle(5, 0, 5)));
        assertFalse(RealmSpatial.contains(box(0, 0, 10, 10), circle(6, 0, 5)));
    }

    @Test
    void yRangesBoundOverlapContainmentAndInside() {
        // Y ranges 0..10 and 10..20 share y 10, which counts as overlap; 0..9 and 10..20 do not.
        assertTrue(RealmSpatial.overlaps(withY(circle(0, 0, 5), 0, 10), withY(circle(0, 0, 5), 10, 20)));
        assertFalse(RealmSpatial.overlaps(withY(circle(0, 0, 5), 0, 9), withY(circle(0, 0, 5), 10, 20)));
        // A realm with no Y range spans every height, so it overlaps any Y range and contains a
        // bounded realm, but a bounded realm cannot contain it.
        assertTrue(RealmSpatial.overlaps(circle(0, 0, 5), withY(circle(0, 0, 5), 10, 20)));
        assertTrue(RealmSpatial.contains(circle(0, 0, 10), withY(circle(0, 0, 5), 10, 20)));
        assertFalse(RealmSpatial.contains(withY(circle(0, 0, 10), 0, 100), circle(0, 0, 5)));

        RealmDefinition r = withY(box(0, 0, 4, 6), 60, 70);
        // The corner at x 4, z -6, y 60 lies on the boundary and counts; x 5 and y 71 are outside.
        assertTrue(RealmSpatial.isInside(r, new BlockPos(4, 60, -6)));
        assertFalse(RealmSpatial.isInside(r, new BlockPos(5, 65, 0)));
        assertFalse(RealmSpatial.isInside(r, new BlockPos(0, 71, 0)));
        // A distance of exactly 5 is inside at any height; (4, 4) is sqrt 32 ≈ 5.66 away and
        // outside.
        assertTrue(RealmSpatial.isInside(circle(0, 0, 5), new BlockPos(3, -1000, 4)));
        assertFalse(RealmSpatial.isInside(circle(0, 0, 5), new BlockPos(4, 64, 4)));
    }
}
