/*
 * Builds realm definitions for tests, each with a new random owner UUID, Level.f_46428_ as its
 * level, a centre at y 64 and the overworld music location. box starts from a zero-radius circle,
 * then switches its shape and sets its radii.
 */
package com.example.examplemod;

import java.util.UUID;

import com.example.examplemod.realm.RealmDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** Realms for tests: a fresh owner each, in the overworld at y 64. */
public final class TestRealms {
    private TestRealms() {
    }

    public static RealmDefinition circle(int x, int z, int r) {
        return RealmDefinition.createNew(UUID.randomUUID(), Level.f_46428_, new BlockPos(x, 64, z), r, 0,
                new ResourceLocation("minecraft", "music.overworld"));
    }

    public static RealmDefinition box(int x, int z, int rx, int rz) {
        RealmDefinition r = circle(x, z, 0);
        r.setShape(RealmDefinition.Shape.BOX);
        r.setBoxRadii(rx, rz);
        return r;
    }
}
