/*
 * Checks RealmBlockEntity without a world. Its setters clamp and reorder the values they are
 * given. A CompoundTag round trip, or a tag holding wrong-typed values, ends on the values or
 * defaults asserted here.
 */
package com.example.examplemod.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.example.examplemod.realm.RealmDefinition;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmBlockEntityTest {
    /**
     * Runs once for the class, because be() resolves ModBlocks.REALM_BLOCK and the mod must be
     * loaded before any test builds an entity.
     */
    @BeforeAll
    static void boot(@TempDir Path dir) {
        ModLoader.load(dir, Dist.DEDICATED_SERVER);
    }

    /**
     * Each call returns a new entity, so no two tests share state.
     */
    private static RealmBlockEntity be() {
        return new RealmBlockEntity(BlockPos.f_121853_, ModBlocks.REALM_BLOCK.get().m_49966_());
    }

    @Test
    void radiusAndShapeRules() {
        RealmBlockEntity be = be();
        // Radius is held to 0..300, so 500 reads back as 300 and -4 reads back as 0.
        be.setRadius(500);
        assertEquals(300, be.getRadius());
        be.setRadius(-4);
        assertEquals(0, be.getRadiusX());

        be.setRadius(8);
        // In the default circle shape the Z radius follows X, so the 3 is dropped and both radii
        // read 12.
        be.setBoxRadii(12, 3);
        assertEquals(12, be.getRadius());
        assertEquals(12, be.getRadiusZ());

        be.setShape(RealmDefinition.Shape.BOX);
        be.setBoxRadii(20, 5);
        assertEquals(20, be.getRadius());
        assertEquals(5, be.getRadiusZ());
        // In BOX shape setRadius leaves the radii alone, so the radius stays 20.
        be.setRadius(10);
        assertEquals(20, be.getRadius());

        // Y bounds given as 64, 10 come back ordered, with min 10 and max 64.
        be.setYRange(true, 64, 10);
        assertEquals(10, be.getMinY());
        assertEquals(64, be.getMaxY());
    }

    @Test
    void loadFallsBackOnMissingOrMistypedKeys() {
        RealmBlockEntity saved = be();
        saved.setShape(RealmDefinition.Shape.BOX);
        saved.setBoxRadii(30, 6);
        saved.setBgmVolume0to100(40);
        saved.setEnabled(false);
        // The Y range is switched off, yet the ordered bounds must still survive the round trip.
        saved.setYRange(false, 64, 10);
        RealmBlockEntity loaded = be();
        // loaded is given the tag produced from saved.
        loaded.m_142466_(saved.m_187482_());
        assertFalse(loaded.isYRangeEnabled());
        assertEquals(10, loaded.getMinY());
        assertEquals(64, loaded.getMaxY());
        assertEquals(RealmDefinition.Shape.BOX, loaded.getShape());
        assertEquals(30, loaded.getRadiusX());
        assertEquals(40, loaded.getBgmVolume0to100());
        assertFalse(loaded.isEnabled());

        CompoundTag odd = new CompoundTag();
        // Every key below holds a wrong type or value: a string radius, an int shape, a malformed
        // track, volume 900 and an int flag; enabled, id and color are absent.
        odd.m_128359_("radius", "big");
        odd.m_128405_("shape", 1);
        odd.m_128359_("bgmTrack", "Bad Track!");
        odd.m_128405_("bgmVolume", 900);
        odd.m_128405_("yRangeEnabled", 1);
        RealmBlockEntity fallback = be();
        fallback.m_142466_(odd);
        assertEquals(RealmBlock.DEFAULT_RADIUS, fallback.getRadius());
        assertEquals(RealmDefinition.Shape.CIRCLE, fallback.getShape());
        assertEquals(RealmBlock.DEFAULT_TRACK, fallback.getBgmTrack());
        // Volume 900 is clamped to 100 rather than replaced by a default.
        assertEquals(100, fallback.getBgmVolume0to100());
        assertFalse(fallback.isYRangeEnabled());
        assertTrue(fallback.isEnabled());
        assertNull(fallback.getRealmId());
        assertEquals(0xFFFFFF, fallback.getColor().toRgb24());
    }
}
