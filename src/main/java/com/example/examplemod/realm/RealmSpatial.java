package com.example.examplemod.realm;

import net.minecraft.core.BlockPos;

/**
 * Realmの空間幾何・判定ロジックを純粋に切り出したユーティリティ。
 * - yRangeは有効な場合のみ適用する。
 */
public final class RealmSpatial {
    private RealmSpatial() {}

    private static boolean isBox(RealmDefinition r) {
        return r.shape() == RealmDefinition.Shape.BOX;
    }

    /**
     * With y range disabled the realm is treated as unbounded vertically, so it overlaps and
     * contains any y span.
     */
    private static int yMin(RealmDefinition r) {
        return r.yRangeEnabled() ? r.minY() : Integer.MIN_VALUE;
    }

    private static int yMax(RealmDefinition r) {
        return r.yRangeEnabled() ? r.maxY() : Integer.MAX_VALUE;
    }

    private static boolean yOverlaps(RealmDefinition a, RealmDefinition b) {
        int amin = yMin(a);
        int amax = yMax(a);
        int bmin = yMin(b);
        int bmax = yMax(b);
        // Closed ranges, so sharing one y value counts as overlap, e.g. [0,10] and [10,20].
        return amax >= bmin && bmax >= amin;
    }

    private static boolean yContains(RealmDefinition outer, RealmDefinition inner) {
        int omin = yMin(outer);
        int omax = yMax(outer);
        int imin = yMin(inner);
        int imax = yMax(inner);
        return omin <= imin && omax >= imax;
    }

    /**
     * Returns true if the two realms overlap horizontally (merely sharing a boundary does not count).
     * Shape-aware:
     * - circle only: radius-based circle overlap
     * - BOX only: rectangle overlap
     * - BOX vs circle: circle intersects rectangle
     */
    public static boolean overlaps(RealmDefinition a, RealmDefinition b) {
        if (!yOverlaps(a, b)) {
            return false;
        }

        boolean aBox = isBox(a);
        boolean bBox = isBox(b);

        // All differences and squares are done in long so that far-apart coordinates cannot
        // overflow int. For example, centers 10 apart with radii 5 and 5 give 100 < 100, which is
        // false: circles that only touch do not overlap.
        if (!aBox && !bBox) {
            long dx = (long) a.center().m_123341_() - b.center().m_123341_();
            long dz = (long) a.center().m_123343_() - b.center().m_123343_();
            long dist2 = dx * dx + dz * dz;
            long sum = (long) a.radius() + b.radius();
            long sum2 = sum * sum;
            return dist2 < sum2; // overlap if distance strictly less than sum
        }

        if (aBox && bBox) {
            long dx = Math.abs((long) a.center().m_123341_() - b.center().m_123341_());
            long dz = Math.abs((long) a.center().m_123343_() - b.center().m_123343_());
            long rxSum = (long) a.radiusX() + b.radiusX();
            long rzSum = (long) a.radiusZ() + b.radiusZ();
            // Strict comparison: boxes with centers 8 apart on x and x-radii 4 and 4 touch edges
            // but do not overlap. This differs from isInside, which counts the edge block as
            // inside.
            return dx < rxSum && dz < rzSum;
        }

        // One box, one cylinder: treat cylinder as "circle" and check intersection with rectangle.
        RealmDefinition circle = aBox ? b : a;
        RealmDefinition box = aBox ? a : b;

        return circleIntersectsBoxStrict(
                circle.center().m_123341_(), circle.center().m_123343_(), circle.radius(),
                box.center().m_123341_(), box.center().m_123343_(), box.radiusX(), box.radiusZ()
        );
    }

    /**
     * Clamps the circle-center offset into the rectangle to find the nearest rectangle point, then
     * compares its squared distance to r^2 strictly. A circle center inside the box gives distance
     * 0, so it overlaps whenever r > 0.
     */
    private static boolean circleIntersectsBoxStrict(int ccx, int ccz, int cr, int bcx, int bcz, int brx, int brz) {
        // Compute delta in long for safety.
        long dx = (long) ccx - bcx;
        long dz = (long) ccz - bcz;

        // Closest point on rectangle to circle center.
        long clampedX = clampLong(dx, -brx, brx);
        long clampedZ = clampLong(dz, -brz, brz);

        long nx = dx - clampedX;
        long nz = dz - clampedZ;

        long dist2 = nx * nx + nz * nz;
        long r2 = (long) cr * cr;
        return dist2 < r2;
    }

    private static long clampLong(long v, long min, long max) {
        if (v < min) {
            return min;
        }
        if (v > max) {
            return max;
        }
        return v;
    }

    /**
     * Returns true if outer fully contains inner.
     * Shape-aware:
     * - circle contains circle: center distance + inner.radius <= outer.radius
     * - box contains box or circle: inner footprint bbox inside outer rectangle
     * - circle contains box: farthest box corner inside the circle
     */
    public static boolean contains(RealmDefinition outer, RealmDefinition inner) {
        if (!yContains(outer, inner)) {
            return false;
        }

        boolean oBox = isBox(outer);
        boolean iBox = isBox(inner);

        // Circle in circle holds when the distance between centers is at most ro - ri. For
        // example, ro 16, ri 6 and centers 10 apart gives 100 <= 100, true: touching from inside
        // still counts as contained.
        if (!oBox && !iBox) {
            int ro = outer.radius();
            int ri = inner.radius();
            // Checked first so that diff is never negative, since squaring a negative diff would
            // wrongly pass.
            if (ro < ri) {
                return false;
            }
            long dx = (long) outer.center().m_123341_() - inner.center().m_123341_();
            long dz = (long) outer.center().m_123343_() - inner.center().m_123343_();
            long dist2 = dx * dx + dz * dz;
            long diff = (long) ro - ri;
            long diff2 = diff * diff;
            return dist2 <= diff2;
        }

        // One or both boxes: approximate cylinder as axis-aligned rectangle (radius for both x and z).
        if (oBox && iBox) {
            // Rectangle inside rectangle: bbox-based check
            long dx = Math.abs((long) outer.center().m_123341_() - inner.center().m_123341_());
            long dz = Math.abs((long) outer.center().m_123343_() - inner.center().m_123343_());
            long needX = dx + inner.radiusX();
            long needZ = dz + inner.radiusZ();
            return needX <= outer.radiusX() && needZ <= outer.radiusZ();
        }

        if (!oBox) {
            // Circle outer contains rectangle: check furthest point is inside circle.
            // Take the inner bbox corner farthest from the circle center and check its distance^2 <= outer.r^2
            int ro = outer.radius();
            int cx = outer.center().m_123341_();
            int cz = outer.center().m_123343_();

            int bx = inner.center().m_123341_();
            int bz = inner.center().m_123343_();
            int rx = inner.radiusX();
            int rz = inner.radiusZ();

            long dx = (long) bx - cx;
            long dz = (long) bz - cz;

            // Moves away from the outer center on each axis to reach the farthest box corner. For
            // example, dx 3 with rx 4 gives fx 7. A box centered on the circle (dx 0) uses +rx,
            // which by symmetry has the same distance.
            long fx = dx + (dx >= 0 ? rx : -rx);
            long fz = dz + (dz >= 0 ? rz : -rz);

            long dist2 = fx * fx + fz * fz;
            long r2 = (long) ro * ro;
            return dist2 <= r2;
        }

        // Rectangle outer contains circle inner: check bbox containment of the circle's bounding square.
        int rx = outer.radiusX();
        int rz = outer.radiusZ();
        int cr = inner.radius();
        long dx = Math.abs((long) outer.center().m_123341_() - inner.center().m_123341_());
        long dz = Math.abs((long) outer.center().m_123343_() - inner.center().m_123343_());
        // Uses the circle's bounding square, so this is stricter than true circle-in-box
        // containment, and a circle reaching the box edge still counts as contained.
        return dx + cr <= rx && dz + cr <= rz;
    }

    /**
     * Inclusive on every edge, unlike overlaps: for a BOX, a block exactly radiusX away is inside.
     */
    public static boolean isInside(RealmDefinition realm, BlockPos pos) {
        if (realm.shape() == RealmDefinition.Shape.BOX) {
            long dx = Math.abs((long) realm.center().m_123341_() - pos.m_123341_());
            long dz = Math.abs((long) realm.center().m_123343_() - pos.m_123343_());
            if (dx > realm.radiusX() || dz > realm.radiusZ()) {
                return false;
            }
        } else {
            long dx = (long) realm.center().m_123341_() - pos.m_123341_();
            long dz = (long) realm.center().m_123343_() - pos.m_123343_();
            long dist2 = dx * dx + dz * dz;
            long r = realm.radius();
            if (dist2 > r * r) {
                return false;
            }
        }

        if (!realm.yRangeEnabled()) {
            return true;
        }

        int y = pos.m_123342_();
        return y >= realm.minY() && y <= realm.maxY();
    }
}
