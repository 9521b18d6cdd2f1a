/*
 * Checks RealmDefinition's tag form. toTag followed by fromTag keeps every field, with clamping
 * and ordering applied on the way. A tag with keys missing or holding the wrong type falls back to
 * defaults field by field instead of failing.
 */
package com.example.examplemod.realm;

import static com.example.examplemod.TestRealms.circle;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

class RealmDefinitionTest {
    @Test
    void tagRoundTripKeepsEveryField() {
        // Centre 5, -7 with radius 12; nearly every setter then moves its field off the default.
        RealmDefinition r = circle(5, -7, 12);
        r.setDimension(Level.f_46430_);
        r.setShape(RealmDefinition.Shape.BOX);
        // In BOX shape the radii are 20 and 8, and radius() reports the X value.
        r.setBoxRadii(20, 8);
        // Given as 90, 40, the bounds read back as min 40 and max 90.
        r.setYRange(true, 90, 40);
        r.setPriority(3);
        // 150 is above the 0..100 range and comes back as 100.
        r.setBgmVolume0to100(150);
        r.setBgmMode(RealmDefinition.BgmMode.PLAYLIST);
        r.setBgmPlaylist(List.of(new RealmDefinition.BgmPlaylistEntry(new ResourceLocation("bgmfieldmod", "bgm.a"), true),
                new RealmDefinition.BgmPlaylistEntry(new ResourceLocation("minecraft", "music.end"), false)));
        r.setEnabled(false);
        r.setColor(new RealmColor(0x12, 0x34, 0x56));
        r.setDisguiseState(Blocks.f_50069_.m_49966_());
        // Module data is a free-form tag for each module id, and its strength value must survive.
        r.getOrCreateModuleData(new ResourceLocation("bgmfieldmod", "vision_visual")).m_128405_("strength", 42);

        RealmDefinition back = RealmDefinition.fromTag(r.toTag());
        assertEquals(r.id(), back.id());
        assertEquals(r.owner(), back.owner());
        assertEquals(Level.f_46430_, back.dimension());
        assertEquals(r.center(), back.center());
        assertEquals(RealmDefinition.Shape.BOX, back.shape());
        assertEquals(20, back.radiusX());
        assertEquals(8, back.radiusZ());
        assertEquals(20, back.radius());
        assertTrue(back.yRangeEnabled());
        assertEquals(40, back.minY());
        assertEquals(90, back.maxY());
        assertEquals(3, back.priority());
        assertEquals(100, back.bgmVolume0to100());
        assertEquals(RealmDefinition.BgmMode.PLAYLIST, back.bgmMode());
        assertEquals(2, back.bgmPlaylist().size());
        assertTrue(back.bgmPlaylist().get(0).loop());
        assertEquals("minecraft:music.end", back.bgmPlaylist().get(1).track().toString());
        assertFalse(back.enabled());
        assertEquals(0x123456, back.color().toRgb24());
        assertEquals(Blocks.f_50069_.m_49966_(), back.disguiseState());
        assertEquals(42, back.getOrCreateModuleData(new ResourceLocation("bgmfieldmod", "vision_visual")).m_128451_("strength"));

        // With the Y range off, the bounds are still written and read back.
        r.setYRange(false, 90, 40);
        back = RealmDefinition.fromTag(r.toTag());
        assertFalse(back.yRangeEnabled());
        assertEquals(40, back.minY());
        assertEquals(90, back.maxY());
    }

    @Test
    void missingOrMistypedKeysTakeTheirDefaults() {
        CompoundTag tag = circle(1, 2, 9).toTag();
        // With shape, radii, Y flag, mode and modules missing, fromTag must use defaults, and
        // radiusX is taken from the radius of 9.
        for (String key : List.of("shape", "radiusX", "radiusZ", "yRangeEnabled", "bgmMode", "modules")) {
            tag.m_128473_(key);
        }
        // A volume stored as a string has the wrong type and yields the default volume.
        tag.m_128359_("bgmVolume", "loud");
        ListTag playlist = new ListTag();
        CompoundTag bad = new CompoundTag();
        // A playlist entry with a malformed track is skipped; the valid entry is kept and, having
        // no loop key, does not loop.
        bad.m_128359_("track", "Not A Track");
        CompoundTag good = new CompoundTag();
        good.m_128359_("track", "minecraft:music.game");
        playlist.add(bad);
        playlist.add(good);
        tag.m_128365_("bgmPlaylist", playlist);

        RealmDefinition back = RealmDefinition.fromTag(tag);
        assertEquals(RealmDefinition.Shape.CIRCLE, back.shape());
        assertEquals(9, back.radiusX());
        assertFalse(back.yRangeEnabled());
        assertEquals(RealmDefinition.DEFAULT_BGM_VOLUME_0_TO_100, back.bgmVolume0to100());
        assertEquals(RealmDefinition.BgmMode.SINGLE, back.bgmMode());
        assertEquals(1, back.bgmPlaylist().size());
        assertFalse(back.bgmPlaylist().get(0).loop());
        // The circle never had a disguise, so none comes back.
        assertNull(back.disguiseState());
        assertTrue(back.modules().m_128456_());
    }
}
