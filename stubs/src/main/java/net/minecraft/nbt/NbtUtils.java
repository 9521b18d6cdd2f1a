// Stand-in for the game's NBT helpers (Minecraft 1.20.1): block states as tags.
package net.minecraft.nbt;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        if (!state.m_61148_().isEmpty()) {
            CompoundTag props = new CompoundTag();
            state.m_61148_().forEach((p, v) -> props.m_128359_(p.m_61708_(), name(p, v)));
            tag.m_128365_("Properties", props);
        }
        return tag;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(Property p, Comparable v) {
        return p.m_6940_(v);
    }

    /** An unknown block reads as air; an unknown property value keeps the block's default. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static BlockState m_247651_(HolderGetter<Block> blocks, CompoundTag tag) {
        if (!tag.m_128425_("Name", Tag.TAG_STRING)) return Blocks.f_50016_.m_49966_();
        // A name that is not a valid resource location reads as air here, while the game parses it
        // with the throwing constructor; a bad property value is skipped silently, where the game
        // logs a warning.
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.lookup(id).orElse(null);
        if (block == null) return Blocks.f_50016_.m_49966_();
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property p = block.m_49965_().m_61081_(key);
            if (p == null) continue;
            java.util.Optional<Comparable> v = p.m_6215_(props.m_128461_(key));
            if (v.isPresent()) state = state.m_61124_(p, v.get());
        }
        return state;
    }
}
