/*
 * Checks the client cache's realm choice at (4, 64, 0), where three circles overlap: wide (radius
 * 50) is 4 away, small (radius 20) is 6 away and smallFar (radius 20) is 14 away.
 */
package com.example.examplemod.client;

import static com.example.examplemod.TestRealms.circle;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import com.example.examplemod.realm.RealmDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class RealmClientCacheTest {
    private static final ResourceLocation OVERWORLD = new ResourceLocation("overworld");

    @Test
    void selectionPrefersPriorityThenSmallerRadiusThenNearerCentreAndCanSkipDisabled() {
        RealmDefinition wide = circle(0, 0, 50);
        RealmDefinition small = circle(10, 0, 20);
        RealmDefinition smallFar = circle(-10, 0, 20);
        RealmDefinition high = circle(0, 0, 60);
        high.setPriority(1);
        RealmClientCache.applySnapshot(OVERWORLD, List.of(wide, small, smallFar));
        BlockPos at = new BlockPos(4, 64, 0);

        // The smaller radius beats wide, and the nearer centre breaks the tie between the two
        // small ones, 6 against 14.
        assertSame(small, RealmClientCache.selectRealmAt(OVERWORLD, at, true));
        RealmClientCache.upsert(high);
        // Priority 1 outranks the others even with the largest radius, 60.
        assertSame(high, RealmClientCache.selectRealmAt(OVERWORLD, at, true));
        high.setEnabled(false);
        // The disable made after upsert is expected to count; true skips disabled realms, while
        // false keeps them.
        assertSame(small, RealmClientCache.selectRealmAt(OVERWORLD, at, true));
        assertSame(high, RealmClientCache.selectRealmAt(OVERWORLD, at, false));
        // No realm reaches x 500, and the other dimension holds no realms at all.
        assertNull(RealmClientCache.selectRealmAt(OVERWORLD, new BlockPos(500, 64, 0), false));
        assertNull(RealmClientCache.selectRealmAt(new ResourceLocation("the_nether"), at, false));
    }
}
