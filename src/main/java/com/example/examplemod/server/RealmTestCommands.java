/*
 * Builds a test command with two branches. The "line" branch reads the top-level keys of
 * sounds.json inside the configured server resource pack zip and places a row of realms along the
 * X axis from the player's position, one per key. It tags each realm with a marker under
 * MARKER_ID. The "clear" branch scans every saved realm for that marker and deletes the matches.
 * Both branches write through RealmSavedData and announce changes through RealmNetwork, so the
 * marker format written in createLine must match what clearGenerated reads.
 */
package com.example.examplemod.server;

import com.example.examplemod.Config;
import com.example.examplemod.network.RealmNetwork;
import com.example.examplemod.realm.RealmColor;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.logging.LogUtils;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class RealmTestCommands {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Key for the module data that marks generated realms; clearGenerated looks it up by its
     * string form, so both branches depend on this one id.
     */
    private static final ResourceLocation MARKER_ID = new ResourceLocation("bgmfieldmod", "test_generated");

    private RealmTestCommands() {}

    /**
     * Bare "line" uses count 4 and radius 8, and giving only count keeps radius 8; the argument
     * types limit count to 1..8 and radius to 1..MAX_RADIUS.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("bgmfields_test")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("line")
                    .executes(ctx -> createLine(ctx.getSource(), 4, 8))
                    .then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 8))
                        .executes(ctx -> createLine(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "count"), 8))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, RealmDefinition.MAX_RADIUS))
                            .executes(ctx -> createLine(ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "count"),
                                IntegerArgumentType.getInteger(ctx, "radius"))))))
                .then(Commands.m_82127_("clear")
                    .executes(ctx -> clearGenerated(ctx.getSource())))
        );
    }

    /**
     * Returns the number of realms created, or 0 when the source has no player or no tracks load;
     * count is capped by the track count, so count 8 with a pack of 3 keys creates 3 realms.
     */
    private static int createLine(CommandSourceStack src, int count, int radius) {
        ServerPlayer player;
        // Getting the player throws for a source that has no player, so that case reports an error
        // and returns 0 instead of failing the command.
        try {
            player = src.m_81375_();
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("プレイヤーから実行してください"));
            return 0;
        }

        MinecraftServer server = src.m_81377_();
        List<ResourceLocation> tracks = loadTracksFromServerPack(server);
        if (tracks.isEmpty()) {
            src.m_81352_(Component.m_237113_("サーバー配布パックから tracks を取得できませんでした（zip/sounds.json を確認）"));
            return 0;
        }

        int actual = Math.min(count, tracks.size());
        // Spacing is the diameter plus 6, leaving a 6-block gap between neighbouring realm edges;
        // radius 8 gives spacing 22 and centers at baseX, baseX+22, baseX+44.
        int spacing = (radius * 2) + 6;

        RealmSavedData data = RealmSavedData.get(server);
        ResourceKey<Level> dim = player.m_9236_().m_46472_();
        UUID owner = player.m_20148_();

        int baseX = player.m_20183_().m_123341_();
        int baseY = player.m_20183_().m_123342_();
        int baseZ = player.m_20183_().m_123343_();

        int created = 0;
        for (int i = 0; i < actual; i++) {
            // Tracks arrive sorted by key, so index i maps to the same track on every run with the
            // same pack.
            ResourceLocation track = tracks.get(i);
            BlockPos center = new BlockPos(baseX + (i * spacing), baseY, baseZ);
            RealmDefinition realm = RealmDefinition.createNew(owner, dim, center, radius, 0, track);
            // Colors repeat every six realms.
            realm.setColor(paletteColor(i));

            // Tag the realm so the clear subcommand can find it later
            CompoundTag marker = realm.getOrCreateModuleData(MARKER_ID);
            marker.m_128379_("generated", true);
            marker.m_128359_("kind", "line");
            marker.m_128359_("track", track.toString());

            // The realm is saved first and then sent both to nearby players and to the executing
            // player.
            data.upsert(realm);
            RealmNetwork.sendUpsertNear(server, realm);
            RealmNetwork.sendUpsertTo(player, realm);
            created++;
        }

        // An effectively-final copy is needed because the feedback message is built inside a
        // lambda.
        int createdCount = created;
        src.m_288197_(() -> Component.m_237113_("BGM Fields test: " + createdCount + " realm(s) created. radius=" + radius + " spacing=" + spacing), true);
        return created;
    }

    /**
     * Matches are collected first and removed in a second pass, so the collection returned by
     * data.all() is not changed while it is being iterated.
     */
    private static int clearGenerated(CommandSourceStack src) {
        MinecraftServer server = src.m_81377_();
        RealmSavedData data = RealmSavedData.get(server);
        List<RealmDefinition> toRemove = new ArrayList<>();
        for (RealmDefinition realm : data.all()) {
            // A realm is kept when it has no compound under the marker key or its "generated" flag
            // is false or absent.
            CompoundTag marker = realm.modules().m_128425_(MARKER_ID.toString(), Tag.TAG_COMPOUND) ? realm.modules().m_128469_(MARKER_ID.toString()) : null;
            if (marker != null && marker.m_128471_("generated")) {
                toRemove.add(realm);
            }
        }

        int removed = 0;
        for (RealmDefinition realm : toRemove) {
            data.remove(realm.id());
            // The removal message uses the realm's dimension, id and center read from the object
            // that is still held after it is dropped from the saved data.
            RealmNetwork.sendRemoveNear(server, realm.dimension().m_135782_(), realm.id(), realm.center());
            removed++;
        }

        int removedCount = removed;
        src.m_288197_(() -> Component.m_237113_("BGM Fields test: removed " + removedCount + " generated realm(s)"), true);
        return removed;
    }

    /**
     * Index is taken modulo 6, so index 7 gets the same color as index 1.
     */
    private static RealmColor paletteColor(int idx) {
        return switch (idx % 6) {
            case 0 -> new RealmColor(255, 80, 80);
            case 1 -> new RealmColor(80, 255, 80);
            case 2 -> new RealmColor(80, 160, 255);
            case 3 -> new RealmColor(255, 255, 80);
            case 4 -> new RealmColor(255, 80, 255);
            default -> new RealmColor(80, 255, 255);
        };
    }

    /**
     * Every failure returns an empty list, which createLine reports to the player. An unset path
     * returns with no log, while a missing file, a missing entry, a non-object root or any read or
     * parse exception is logged.
     */
    private static List<ResourceLocation> loadTracksFromServerPack(MinecraftServer server) {
        String raw = Config.serverResourcePackFile;
        if (raw == null || raw.isBlank()) {
            return List.of();
        }

        Path packPath = Path.of(raw);
        // Relative paths are resolved against the process working directory and then normalized
        // before the existence check.
        if (!packPath.isAbsolute()) {
            packPath = Path.of(".").resolve(packPath);
        }
        packPath = packPath.normalize();
        if (!Files.exists(packPath)) {
            LOGGER.warn("[BGM Fields] test command: pack zip not found: {}", packPath);
            return List.of();
        }

        String entryName = "assets/bgmfieldmod/sounds.json";
        try (ZipFile zip = new ZipFile(packPath.toFile(), StandardCharsets.UTF_8)) {
            ZipEntry entry = zip.getEntry(entryName);
            if (entry == null) {
                LOGGER.warn("[BGM Fields] test command: missing {} inside {}", entryName, packPath);
                return List.of();
            }
            try (InputStreamReader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                if (!root.isJsonObject()) {
                    LOGGER.warn("[BGM Fields] test command: sounds.json is not a JSON object");
                    return List.of();
                }
                JsonObject obj = root.getAsJsonObject();
                // The keys are sorted in natural string order because createLine assigns tracks to
                // positions and colors by index.
                List<String> keys = new ArrayList<>(obj.keySet());
                keys.sort(Comparator.naturalOrder());
                List<ResourceLocation> tracks = new ArrayList<>();
                for (String key : keys) {
                    ResourceLocation location = ResourceLocation.m_214293_("bgmfieldmod", key);
                    // Keys for which the location call returns null are skipped rather than
                    // aborting the whole list.
                    if (location != null) {
                        tracks.add(location);
                    }
                }
                return tracks;
            }
        } catch (Exception e) {
            LOGGER.warn("[BGM Fields] test command: failed to read sounds.json from {}", packPath, e);
            return List.of();
        }
    }
}
