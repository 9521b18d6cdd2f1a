// Stand-in for the game's server level (Minecraft 1.20.1): its blocks are saved under the level
// folder, and changed blocks go to its players at the end of each server tick. Reading a block in a
// chunk loads that chunk, as the game loads or generates it.
package net.minecraft.server.level;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

import org.jetbrains.annotations.Nullable;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final File blocksFile;
    private final Set<BlockPos> changed = new LinkedHashSet<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    /** The view distance in chunks: chunks this near a player are loaded. */
    private static final int VIEW_DISTANCE = 10;
    /**
     * Chunks only join this set and never leave it, so a chunk stays loaded for the level's life;
     * the game unloads chunks that no player or ticket holds.
     */
    private final Set<Long> loadedChunks = new HashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, File levelFolder) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(new File(levelFolder, "data"));
        this.blocksFile = new File(levelFolder, "blocks.dat");
        loadBlocks();
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        loadedChunks.add(chunk(pos.m_123341_(), pos.m_123343_()));
        return super.m_8055_(pos);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        loadedChunks.add(chunk(pos.m_123341_(), pos.m_123343_()));
        return super.m_7702_(pos);
    }

    /** Whether the chunk holding pos is loaded: a block in it was read or set, or a player is near. */
    public boolean m_46749_(BlockPos pos) {
        if (loadedChunks.contains(chunk(pos.m_123341_(), pos.m_123343_()))) return true;
        for (ServerPlayer p : players) {
            // Uses the fixed distance above, where the game follows the view distance set for the
            // server.
            if (Math.abs(((int) Math.floor(p.m_20185_()) >> 4) - (pos.m_123341_() >> 4)) <= VIEW_DISTANCE
                    && Math.abs(((int) Math.floor(p.m_20189_()) >> 4) - (pos.m_123343_() >> 4)) <= VIEW_DISTANCE) return true;
        }
        return false;
    }

    private static long chunk(int x, int z) {
        return ((long) (x >> 4) << 32) | ((z >> 4) & 0xFFFFFFFFL);
    }

    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changed.add(pos);
    }

    /**
     * An entity places a block (a player's held block item, or any other placer): the block's
     * setPlacedBy runs, then the place event; a cancelled event puts back what was there.
     */
    public boolean placeBlockBy(@Nullable Entity placer, BlockPos pos, BlockState placed, ItemStack stack) {
        BlockState previous = m_8055_(pos);
        // Only air takes a block here; the game's BlockItem also replaces blocks that allow it,
        // such as tall grass or water.
        if (!previous.m_60795_() || !m_7731_(pos, placed, 11)) return false;
        placed.m_60734_().m_6402_(this, pos, placed, placer instanceof LivingEntity living ? living : null, stack);
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(this, pos, placed, placer))) {
            m_7731_(pos, previous, 3);
            return false;
        }
        return true;
    }

    /** Sends every changed block, with its block entity's update packet, to the level's players. */
    public void broadcastChanges() {
        for (BlockPos pos : changed) {
            List<Packet<?>> packets = new ArrayList<>();
            packets.add(new GamePackets.BlockUpdate(pos, m_8055_(pos)));
            BlockEntity be = m_7702_(pos);
            if (be != null && be.m_58483_() != null) packets.add(be.m_58483_());
            // Every player of the level gets every change, where the game sends a chunk's changes
            // only to players tracking that chunk.
            for (ServerPlayer p : players) packets.forEach(p.f_8906_::m_9829_);
        }
        changed.clear();
    }

    /** All blocks and block entity update tags, as chunks are sent to a joining player. */
    public GamePackets.LevelData levelData() {
        List<BlockPos> positions = new ArrayList<>(blocks.keySet());
        List<BlockState> states = positions.stream().map(this::m_8055_).toList();
        List<CompoundTag> tags = new ArrayList<>();
        blockEntities.values().forEach(be -> {
            CompoundTag tag = be.m_5995_();
            tag.m_128405_("x", be.m_58899_().m_123341_());
            tag.m_128405_("y", be.m_58899_().m_123342_());
            tag.m_128405_("z", be.m_58899_().m_123343_());
            tags.add(tag);
        });
        return new GamePackets.LevelData(positions, states, tags);
    }

    public void save() {
        dataStorage.m_78151_();
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        blocks.forEach((pos, state) -> {
            CompoundTag b = new CompoundTag();
            b.m_128405_("x", pos.m_123341_());
            b.m_128405_("y", pos.m_123342_());
            b.m_128405_("z", pos.m_123343_());
            b.m_128365_("state", NbtUtils.m_129202_(state));
            BlockEntity be = m_7702_(pos);
            if (be != null) b.m_128365_("blockEntity", be.m_187480_());
            list.add(b);
        });
        root.m_128365_("blocks", list);
        try {
            blocksFile.getParentFile().mkdirs();
            // Writes one blocks.dat file, where the game keeps chunks in region files.
            NbtIo.m_128944_(root, blocksFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void loadBlocks() {
        if (!blocksFile.exists()) return;
        try {
            ListTag list = NbtIo.m_128937_(blocksFile).m_128437_("blocks", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag b = list.m_128728_(i);
                BlockPos pos = new BlockPos(b.m_128451_("x"), b.m_128451_("y"), b.m_128451_("z"));
                BlockState state = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), b.m_128469_("state"));
                blocks.put(pos, state);
                if (b.m_128425_("blockEntity", Tag.TAG_COMPOUND)) {
                    CompoundTag beTag = b.m_128469_("blockEntity");
                    BlockEntityType<?> type = BuiltInRegistries.f_256922_.m_7745_(ResourceLocation.m_135820_(beTag.m_128461_("id")));
                    BlockEntity be = type == null ? null : type.m_155264_(pos, state);
                    if (be != null) {
                        be.m_142466_(beTag);
                        m_151523_(be);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
