/*
 * Drives the realm block's settings screen through a simulated client and server. Each test opens
 * it as the owner by placing a realm block at POS and right-clicking it, then clicks, types into
 * and slides widgets found by their tooltip key. It checks the realm the server stores, read from
 * RealmSavedData, after at least one game.tick, because edits reach the server on a tick. Several
 * tests also open the child screens the page leads to (track selection, playlist editor, sky
 * colour) and assert that leaving them returns to the settings screen.
 */
package com.example.examplemod.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.example.examplemod.TestGame;
import com.example.examplemod.realm.RealmDefinition;
import com.example.examplemod.realm.RealmSavedData;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RealmBlockScreenTest {
    /**
     * Where each test places and right-clicks the realm block; the refusal test also uses it to
     * look up the block entity and give it a new owner.
     */
    private static final BlockPos POS = new BlockPos(2, 64, 2);
    /** Controls that open another screen, act on the whole page, or only pick a preset to apply. */
    private static final Set<String> NOT_A_VALUE = Set.of(
            "gui.bgmfieldmod.common.tooltip.prev_page", "gui.bgmfieldmod.common.tooltip.next_page",
            "gui.bgmfieldmod.common.tooltip.apply_save", "gui.bgmfieldmod.common.tooltip.reload_sounds",
            "gui.bgmfieldmod.realm_settings.bgm_track.tooltip", "gui.bgmfieldmod.playlist.tooltip.edit",
            "gui.bgmfieldmod.realm_settings.open_bgm_folder.tooltip", "gui.bgmfieldmod.vision.sky_color_edit.tooltip",
            "gui.bgmfieldmod.particles.particle_type.tooltip", "gui.bgmfieldmod.vision.preset.tooltip", "gui.bgmfieldmod.particles.density_preset.tooltip",
            "gui.bgmfieldmod.particles.appearance_preset.tooltip", "gui.bgmfieldmod.common.tooltip.apply_preset",
            "gui.bgmfieldmod.common.tooltip.reset_all", "gui.bgmfieldmod.vision.reset.tooltip",
            "gui.bgmfieldmod.particles.reset_basic.tooltip", "gui.bgmfieldmod.particles.reset_advanced.tooltip",
            "gui.bgmfieldmod.precip.reset.tooltip");

    /**
     * JUnit gives each test a fresh directory, and TestGame.start receives it; tests resolve
     * resourcepacks paths under it, so files written in one test are not seen by another.
     */
    @TempDir
    Path dir;
    /**
     * Recreated for every test in open(), so no client or server state carries over between tests.
     */
    TestGame game;

    /**
     * Leaves every test with the settings screen open; the two ticks run before any test calls
     * screen() and asserts on it.
     */
    @BeforeEach
    void open() {
        game = TestGame.start(dir);
        game.owner.m_6021_(2.5, 64, 5.5);
        game.placeRealmBlock(game.owner, POS);
        game.rightClick(game.owner, POS);
        game.tick(2);
    }

    /**
     * Re-read after each action rather than kept in a field, because a page change or a return
     * from a child screen can leave a different screen object current; bare calls to it elsewhere
     * act as an assertion that the settings screen is showing.
     */
    private RealmBlockScreen screen() {
        return assertInstanceOf(RealmBlockScreen.class, game.mc.f_91080_);
    }

    /**
     * Setup places one realm block, so the first realm in the saved data is that block's realm;
     * with no realm stored, next() throws NoSuchElementException.
     */
    private RealmDefinition realm() {
        return RealmSavedData.get(game.server).all().iterator().next();
    }

    /**
     * The LinkedHashSet keeps tooltip keys in widget order and drops a key seen twice, so a
     * control with a repeated tooltip is exercised once; widgets without a tooltip never appear
     * and are never pressed by the sweep.
     */
    private static List<String> tooltips(RealmBlockScreen s) {
        Set<String> keys = new LinkedHashSet<>();
        for (AbstractWidget w : Gui.widgets(s)) {
            if (w.getTooltip() != null) keys.add(Gui.key(w.getTooltip().getMessage()));
        }
        return List.copyOf(keys);
    }

    /**
     * Sweeps five pages, changing each value control once and asserting that the server's stored
     * realm differs afterwards; the total is checked at the end so a control that silently
     * disappears also fails the test.
     */
    @Test
    void everyControlOnEveryPageChangesTheRealmTheServerStores() {
        game.hold(game.owner, Items.f_42594_);
        List<String> changed = new java.util.ArrayList<>();
        for (int page = 0; page < 5; page++) {
            // Seeded with NOT_A_VALUE so those controls are never pressed, and rebuilt for each
            // page so keys are tracked per page.
            Set<String> done = new java.util.HashSet<>(NOT_A_VALUE);
            // The key list is recomputed from the current screen on every pass, because a click
            // can rebuild the page's widgets; the loop ends once no tooltip key on the page is
            // left undone.
            for (String key; (key = tooltips(screen()).stream().filter(k -> !done.contains(k)).findFirst().orElse(null)) != null; ) {
                done.add(key);
                AbstractWidget w = Gui.find(screen(), key);
                // A widget whose f_93623_ is false is marked done but neither changed nor counted,
                // so it adds nothing towards the 60.
                if (!w.f_93623_) continue;
                // The whole realm is compared as a serialized tag, so a change to any field
                // satisfies the check.
                CompoundTag before = realm().toTag();
                if (w instanceof AbstractSliderButton slider) {
                    // Moves the slider to the farther end so its value always changes: 0.7 goes to
                    // 0.1, 0.3 goes to 0.9, and exactly 0.5 goes to 0.9.
                    Gui.slide(screen(), w, slider.getValue() > 0.5 ? 0.1 : 0.9);
                } else if (w instanceof EditBox) {
                    Gui.click(screen(), w);
                    Gui.type(screen(), "5");
                } else {
                    Gui.click(screen(), w);
                }
                // One tick carries the edit to the server before the stored realm is read again.
                game.tick(1);
                // The tooltip key is the failure message, so a failure names the control that
                // changed nothing.
                assertNotEquals(before, realm().toTag(), key);
                // A switch turned off is turned back on, so the controls it governs stay active.
                AbstractWidget now = Gui.find(screen(), key);
                if (now instanceof CycleButton<?> cycle && Boolean.FALSE.equals(cycle.m_168883_())) {
                    Gui.click(screen(), now);
                    game.tick(1);
                }
                // Counted only after its change to the server's realm has been asserted.
                changed.add(key);
            }
            Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.next_page");
        }
        // The list of changed keys is the failure message, so a wrong count shows which controls
        // were reached.
        assertEquals(60, changed.size(), changed.toString());
        // Used as a check: after five next-page clicks the screen is back on the page with the
        // realm's enabled switch, and one prev-page click from there reaches the page with the
        // precipitation switch.
        Gui.find(screen(), "gui.bgmfieldmod.realm_settings.enabled.tooltip");
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.prev_page");
        Gui.find(screen(), "gui.bgmfieldmod.precip.enabled.tooltip");
    }

    @Test
    void applySaveShowsWhatTheServerStoredSoARefusedChangeReverts() {
        // A client tick before the server's reply keeps the edit rather than the copy cached before.
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip");
        Gui.type(screen(), "7");
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.apply_save");
        screen().m_86600_();
        game.tick(1);
        // The box still reads 7 after the screen's own tick and the server round trip, and the
        // server has stored 7.
        assertEquals("7", ((EditBox) Gui.find(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip")).m_94155_());
        assertEquals(7, realm().priority());

        // Passes the owner's profile to m_5750_ and gives the block entity a random owner, so the
        // next edit comes from a player the block no longer belongs to.
        game.server.m_6846_().m_5750_(game.owner.m_36316_());
        ((com.example.examplemod.content.RealmBlockEntity) game.overworld().m_7702_(POS)).setOwner(java.util.UUID.randomUUID());
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip");
        Gui.type(screen(), "9");
        game.tick(1);
        // The server refuses the edit and reports it on the action bar.
        assertEquals("拒否: 所有者/OPのみ設定を変更できます", game.lastActionBar());
        // The client box still shows the refused local edit, with 9 typed after the 7 already
        // there.
        assertEquals("79", ((EditBox) Gui.find(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip")).m_94155_());

        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.apply_save");
        // After apply_save and 41 ticks, the box and the server both show the stored 7 again, so
        // the refused 9 is dropped.
        game.tick(41);
        assertEquals("7", ((EditBox) Gui.find(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip")).m_94155_());
        assertEquals(7, realm().priority());
    }

    @Test
    void priorityBoxTakesOnlyIntegersAndRadiiFollowTheShapeBeforeSending() {
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.priority.tooltip");
        // The trailing letter and space are dropped and only 7 is stored.
        Gui.type(screen(), "7x ");
        game.tick(1);
        assertEquals(7, realm().priority());

        Gui.slide(screen(), Gui.find(screen(), "gui.bgmfieldmod.realm_settings.radius.tooltip"), 0.1);
        game.tick(1);
        int circle = realm().radius();
        // While the shape is a circle, radiusX follows the single radius.
        assertEquals(circle, realm().radiusX());
        // One click on the shape control switches the realm to BOX, as asserted below.
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.shape.tooltip");
        Gui.slide(screen(), Gui.find(screen(), "gui.bgmfieldmod.realm_settings.radius_x.tooltip"), 0.5);
        game.tick(1);
        RealmDefinition box = realm();
        assertEquals(RealmDefinition.Shape.BOX, box.shape());
        // For a box, radius is the larger of the two axes: radiusX 30 and radiusZ 12 give radius
        // 30.
        assertEquals(Math.max(box.radiusX(), box.radiusZ()), box.radius());
        assertNotEquals(circle, box.radiusX());
    }

    @Test
    void visualPresetsAndSliderArrowKeysSetTheirValues() {
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.next_page");
        // One click on the preset control selects a preset, and apply_preset writes it, giving the
        // four values asserted below.
        Gui.click(screen(), "gui.bgmfieldmod.vision.preset.tooltip");
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.apply_preset");
        game.tick(1);
        CompoundTag vision = realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID);
        assertEquals(85, vision.m_128451_("skyTintStrength"));
        assertEquals(80, vision.m_128451_("strength"));
        assertEquals(12, vision.m_128451_("rampUpTicks"));
        assertEquals(18, vision.m_128451_("rampDownTicks"));

        // An arrow key moves a clicked slider (at its left end, 0) one step and is saved as a drag is.
        Gui.click(screen(), "gui.bgmfieldmod.vision.strength.tooltip");
        screen().m_7933_(262, 0, 0);
        game.tick(1);
        vision = realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID);
        // One arrow step from 0 stores 1.
        assertEquals(1, vision.m_128451_("strength"));
    }

    @Test
    void reloadSoundsAndOpenBgmFolder() throws Exception {
        // Files written here are read by the reload below; the path is also the folder that
        // open_bgm_folder must recreate.
        Path bgm = dir.resolve("resourcepacks/BGMFields_UserBGM/assets/bgmfieldmod/sounds/bgm");
        com.example.examplemod.TestFiles.ogg(bgm.resolve("New Tune.ogg"), 30);
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.reload_sounds");
        assertEquals("gui.bgmfieldmod.common.msg.reload_done", Gui.key(game.mc.f_91074_.actionBar.get(game.mc.f_91074_.actionBar.size() - 1)));
        // The file name "New Tune" becomes the sound key bgm.new_tune in lower case, with an
        // underscore for the space.
        assertEquals(true, game.mc.m_91106_().m_120354_().contains(new net.minecraft.resources.ResourceLocation("bgmfieldmod:bgm.new_tune")));

        // Deletes the resourcepacks tree with the deepest paths first, so each directory is empty
        // by the time it is deleted.
        java.nio.file.Files.walk(dir.resolve("resourcepacks")).sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.open_bgm_folder.tooltip");
        // Opening the BGM folder recreates the whole bgm directory path after it was removed.
        assertEquals(true, java.nio.file.Files.isDirectory(bgm));
    }

    @Test
    void selectionScreenNarrowsToTheSearchAndHandsBackThePick() {
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.bgm_track.tooltip");
        SelectionScreen<?> select = assertInstanceOf(SelectionScreen.class, game.mc.f_91080_);
        // A search with a leading space and capitals still narrows the list to exactly one row.
        Gui.type(select, " CREAT");
        assertEquals(1, Gui.list(select).m_6702_().size());
        Gui.clickRow(select, 0);
        game.tick(1);
        assertEquals("minecraft:music.creative", realm().bgmTrack().toString());

        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.bgm_track.tooltip");
        // Cancel returns to the settings screen and leaves the track chosen before unchanged.
        Gui.click(game.mc.f_91080_, "gui.bgmfieldmod.common.cancel");
        game.tick(1);
        screen();
        assertEquals("minecraft:music.creative", realm().bgmTrack().toString());

        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.bgm_track.tooltip");
        // Key 256 on the selection screen also returns to the settings screen, which screen() then
        // asserts.
        game.mc.f_91080_.m_7933_(256, 0, 0);
        screen();
    }

    @Test
    void playlistEditorAddsMovesTogglesRemovesAndHandsBackOnDoneOnly() {
        // Switching the BGM mode makes the playlist edit button available; the loop below presses
        // it.
        Gui.click(screen(), "gui.bgmfieldmod.realm_settings.bgm_mode.tooltip");
        game.tick(1);
        for (String search : List.of("music.end", "music.game", "music.menu")) {
            // The editor is opened only when it is not already showing, since picking a row in the
            // add search returns to it.
            if (!(game.mc.f_91080_ instanceof PlaylistEditorScreen)) Gui.click(screen(), "gui.bgmfieldmod.playlist.tooltip.edit");
            Gui.click(game.mc.f_91080_, "gui.bgmfieldmod.playlist.tooltip.add");
            Gui.type(game.mc.f_91080_, search);
            Gui.clickRow(game.mc.f_91080_, 0);
        }
        PlaylistEditorScreen editor = assertInstanceOf(PlaylistEditorScreen.class, game.mc.f_91080_);
        // At 854x480 no two buttons overlap; every button is 20 high.
        editor.m_6575_(game.mc, 427, 240);
        // Edit boxes are left out; each remaining pair is non-overlapping when one lies wholly
        // left of, right of, above or below the other, e.g. a at x 10 width 50 ends at 60 and
        // clears b at x 60.
        List<AbstractWidget> buttons = Gui.widgets(editor).stream().filter(w -> !(w instanceof EditBox)).toList();
        for (AbstractWidget a : buttons) {
            for (AbstractWidget b : buttons) {
                assertTrue(a == b || a.getX() + a.getWidth() <= b.getX() || b.getX() + b.getWidth() <= a.getX()
                        || a.getY() + 20 <= b.getY() || b.getY() + 20 <= a.getY(), Gui.key(a.getMessage()) + " / " + Gui.key(b.getMessage()));
            }
        }
        // Re-laid out before rows are clicked, so row and button positions match the size the
        // clicks below assume.
        editor.m_6575_(game.mc, 640, 360);
        // Row 2 is moved up and has its loop turned on, then row 0 is removed; done_confirm hands
        // the result to the server, leaving the moved track first and the only one that loops.
        Gui.clickRow(editor, 2);
        Gui.click(editor, "gui.bgmfieldmod.playlist.tooltip.up");
        Gui.click(editor, "gui.bgmfieldmod.playlist.tooltip.toggle_loop");
        Gui.clickRow(editor, 0);
        Gui.click(editor, "gui.bgmfieldmod.playlist.tooltip.remove");
        Gui.click(editor, "gui.bgmfieldmod.common.tooltip.done_confirm");
        game.tick(1);
        List<RealmDefinition.BgmPlaylistEntry> stored = realm().bgmPlaylist();
        assertEquals(List.of("minecraft:music.game", "minecraft:music.end", "minecraft:music.menu"),
                stored.stream().map(e -> e.track().toString()).toList());
        assertEquals(List.of(true, false, false), stored.stream().map(RealmDefinition.BgmPlaylistEntry::loop).toList());

        Gui.click(screen(), "gui.bgmfieldmod.playlist.tooltip.edit");
        Gui.clickRow(game.mc.f_91080_, 0);
        Gui.click(game.mc.f_91080_, "gui.bgmfieldmod.playlist.tooltip.remove");
        // cancel_discard throws away the removal: the server keeps three entries and the settings
        // screen is shown again.
        Gui.click(game.mc.f_91080_, "gui.bgmfieldmod.common.tooltip.cancel_discard");
        game.tick(1);
        assertEquals(3, realm().bgmPlaylist().size());
        screen();
    }

    @Test
    void controlsChangedBeforeTheServerRepliesSendDefaultsAndPresetParticlesStay() {
        game.mc.f_91080_.m_7933_(256, 0, 0);
        game.tick(1);
        // Key 256 and an empty snapshot for overworld come before the block is right-clicked
        // again, so controls are used before the server's copy of the realm reaches the screen.
        com.example.examplemod.client.RealmClientCache.applySnapshot(new net.minecraft.resources.ResourceLocation("overworld"), List.of());
        game.rightClick(game.owner, POS);
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.next_page");
        Gui.click(screen(), "gui.bgmfieldmod.vision.fog.tooltip");
        game.tick(1);
        CompoundTag vision = realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID);
        assertEquals(false, vision.m_128471_("fog"));
        CompoundTag defaults = com.example.examplemod.realm.module.RealmVisionVisualModule.defaults();
        // Controls untouched on the page still send the vision module's defaults rather than
        // zeros.
        for (String key : List.of("rangeVisualStrength", "rangeVisualHeightBlocks", "riseUpSpeedCm", "riseDriftCm",
                "riseLifetimeMinTicks", "riseLifetimeMaxTicks")) {
            assertEquals(defaults.m_128451_(key), vision.m_128451_(key), key);
        }

        // A preset particle that is no simple type stays chosen through the page rebuild.
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.next_page");
        String transition = "minecraft:dust_color_transition";
        // Steps the appearance preset at most 12 times until the stored particle is the transition
        // type; if it is never reached the final assertion fails.
        for (int i = 0; i < 12 && !transition.equals(particle()); i++) {
            Gui.click(screen(), "gui.bgmfieldmod.particles.appearance_preset.tooltip");
            game.tick(1);
        }
        // Moving the count slider rebuilds the page, yet the stored particle stays the transition
        // type.
        Gui.slide(screen(), Gui.find(screen(), "gui.bgmfieldmod.particles.count.tooltip"), 0.9);
        game.tick(1);
        assertEquals(transition, particle());
    }

    /**
     * Reads the particle id the server has stored in the realm's vision module data.
     */
    private String particle() {
        return realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID).m_128461_("particleId");
    }

    /** The R, G and B sliders, top to bottom, to 0, 255 and 0. */
    private static void slideRgb(SkyColorScreen sky) {
        // Sliders in widget order; fewer than three makes get throw IndexOutOfBoundsException.
        List<AbstractWidget> rgb = Gui.widgets(sky).stream().filter(AbstractSliderButton.class::isInstance).toList();
        Gui.slide(sky, rgb.get(0), 0.0);
        Gui.slide(sky, rgb.get(1), 1.0);
        Gui.slide(sky, rgb.get(2), 0.0);
    }

    @Test
    void skyColourScreenAppliesItsSlidersOrLeavesOnCancel() {
        Gui.click(screen(), "gui.bgmfieldmod.common.tooltip.next_page");
        Gui.click(screen(), "gui.bgmfieldmod.vision.sky_use_realm_color.tooltip");
        Gui.click(screen(), "gui.bgmfieldmod.vision.sky_color_edit.tooltip");
        SkyColorScreen sky = assertInstanceOf(SkyColorScreen.class, game.mc.f_91080_);
        slideRgb(sky);
        Gui.click(game.mc.f_91080_, "gui.bgmfieldmod.common.cancel");
        game.tick(1);
        CompoundTag vision = realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID);
        // Cancel leaves the stored tint at 0xFFFFFF, untouched by the sliders.
        assertEquals(0xFFFFFF, vision.m_128451_("skyTintColorRgb24"));

        Gui.click(screen(), "gui.bgmfieldmod.vision.sky_color_edit.tooltip");
        sky = assertInstanceOf(SkyColorScreen.class, game.mc.f_91080_);
        slideRgb(sky);
        Gui.click(sky, "gui.bgmfieldmod.common.apply");
        game.tick(1);
        vision = realm().getOrCreateModuleData(com.example.examplemod.realm.module.RealmVisionVisualModule.ID);
        // 0x00FF00 is R 0, G 255, B 0 packed as (0 << 16) | (255 << 8) | 0.
        assertEquals(0x00FF00, vision.m_128451_("skyTintColorRgb24"));
        assertEquals(false, vision.m_128471_("skyTintUseRealmColor"));
        screen();
    }
}
