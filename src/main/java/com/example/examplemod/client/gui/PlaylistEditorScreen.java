/*
 * Edits a working copy of a realm's BGM playlist in a screen opened over a parent screen. Every
 * change rewrites the visible rows from the working list through refreshList, which also
 * recomputes which buttons are active. Tracks are added through a selection screen opened over
 * this one with the candidate locations. Loop flags are toggled either by a button or by clicking
 * the loop mark in a row. Done passes an immutable copy of the list to onDone and returns to the
 * parent, while Cancel returns without calling it.
 */
package com.example.examplemod.client.gui;

import com.example.examplemod.realm.RealmDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class PlaylistEditorScreen extends Screen {
    private final Screen parent;
    private final List<ResourceLocation> candidates;
    private final Consumer<List<RealmDefinition.BgmPlaylistEntry>> onDone;
    /**
     * This is the working copy, and changes stay here until Done, so cancelling discards them. Row
     * indexes in the list are positions in this list.
     */
    private final List<RealmDefinition.BgmPlaylistEntry> entries = new ArrayList<>();

    private EntryList list;
    private Button addButton;
    private Button removeButton;
    private Button upButton;
    private Button downButton;
    private Button toggleLoopButton;
    /** The list's bottom edge, where the hint line is drawn. */
    private int listBottom;

    public PlaylistEditorScreen(Screen parent, List<ResourceLocation> candidates,
            List<RealmDefinition.BgmPlaylistEntry> initial, Consumer<List<RealmDefinition.BgmPlaylistEntry>> onDone) {
        super(Component.m_237115_("gui.bgmfieldmod.playlist.title"));
        this.parent = Objects.requireNonNull(parent, "parent");
        // A null candidate list leaves nothing to add, and a null initial list starts empty. The
        // initial entries are copied in, so edits never touch the caller's list.
        this.candidates = candidates != null ? List.copyOf(candidates) : List.of();
        this.onDone = Objects.requireNonNull(onDone, "onDone");
        if (initial != null) {
            this.entries.addAll(initial);
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        final int margin = 12;
        final int top = 28;
        final int bottomButtonsY = this.f_96544_ - 28;

        // The list stops 40 pixels above the bottom, which leaves room for the hint line and the
        // button row. Below 540 pixels wide, Cancel and Done don't fit beside the left-hand buttons
        // and take a row of their own above them, so the list stops a row higher.
        final int rowShift = this.f_96543_ < 2 * margin + 516 ? 24 : 0;
        // For example, at height 240 a wide screen gives listBottom 200, while a screen narrower
        // than 540 gives 176 and moves Cancel and Done up to y 188.
        this.listBottom = f_96544_ - 40 - rowShift;
        this.list = new EntryList(f_96541_, f_96543_, f_96544_, top, listBottom, 20);
        m_142416_(this.list);

        // refreshList runs here before any button exists, so its updateButtons call skips them
        // all. updateButtons runs again at the end, once every button is built.
        refreshList();

    // 左側：Add / Remove / Up / Down / Loop
        int leftX = margin;
        // rightX is where Done starts, 90 wide with the 12-pixel margin on its right, and Cancel
        // sits 94 pixels to its left.
        int rightX = this.f_96543_ - margin - 90;

        this.addButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.playlist.add"), b -> openAddSelector())
            .m_252987_(leftX, bottomButtonsY, 60, 20)
            .m_253136_();
        this.addButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.add")));
        m_142416_(this.addButton);

        this.removeButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.playlist.remove"), b -> removeSelected())
            .m_252987_(leftX + 64, bottomButtonsY, 76, 20)
            .m_253136_();
        this.removeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.remove")));
        m_142416_(this.removeButton);

        this.upButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.playlist.up"), b -> moveSelected(-1))
            .m_252987_(leftX + 144, bottomButtonsY, 38, 20)
            .m_253136_();
        this.upButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.up")));
        m_142416_(this.upButton);

        this.downButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.playlist.down"), b -> moveSelected(1))
            .m_252987_(leftX + 186, bottomButtonsY, 48, 20)
            .m_253136_();
        this.downButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.down")));
        m_142416_(this.downButton);

        this.toggleLoopButton = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.playlist.toggle_loop"), b -> toggleLoop())
            .m_252987_(leftX + 238, bottomButtonsY, 90, 20)
            .m_253136_();
        this.toggleLoopButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.playlist.tooltip.toggle_loop")));
        m_142416_(this.toggleLoopButton);

    // 右側：Cancel / Done
        Button cancel = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.cancel"), b -> closeToParent())
            .m_252987_(rightX - 94, bottomButtonsY - rowShift, 90, 20)
            .m_253136_();
        cancel.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.cancel_discard")));
        m_142416_(cancel);

        Button done = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.done"), b -> {
            // The copy keeps later edits to entries from reaching the caller.
            onDone.accept(List.copyOf(entries));
            closeToParent();
        })
            .m_252987_(rightX, bottomButtonsY - rowShift, 90, 20)
            .m_253136_();
        done.m_257544_(Tooltip.m_257550_(Component.m_237115_("gui.bgmfieldmod.common.tooltip.done_confirm")));
        m_142416_(done);

        updateButtons();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // The title is centered at the top, and the hint is drawn at the list's bottom edge, in
        // the gap above the buttons.
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        Component hint = Component.m_237115_("gui.bgmfieldmod.playlist.hint");
        g.m_280430_(this.f_96547_, hint, 12, this.listBottom, 0xAAAAAA);
    }

    /**
     * Returns s unchanged when it fits. Otherwise it keeps the leading part that fits in maxWidth
     * less the width of the dots, then appends the dots. When maxWidth is narrower than the dots,
     * avail clamps to 0 and the dots are still appended, so the result can be wider than maxWidth.
     */
    private String ellipsize(String s, int maxWidth) {
        if (s == null)
            return "";
        if (this.f_96547_.m_92895_(s) <= maxWidth)
            return s;
        String ell = "...";
        int ellW = this.f_96547_.m_92895_(ell);
        int avail = Math.max(0, maxWidth - ellW);
        // trim from end to fit
        String cut = this.f_96547_.m_92834_(s, avail);
        return cut + ell;
    }

    @Override
    public void m_7379_() {
        closeToParent();
    }

    private void closeToParent() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    private void openAddSelector() {
        // With no candidates, the Add button does nothing.
        if (this.candidates.isEmpty())
            return;
        Minecraft.m_91087_().m_91152_(new SelectionScreen<>(
                this,
                Component.m_237115_("gui.bgmfieldmod.playlist.add_track.title"),
            this.candidates,
            rl -> Component.m_237113_(rl.toString()),
            rl -> {
            // New tracks go at the end and play once. The same track may be added more than once.
            entries.add(new RealmDefinition.BgmPlaylistEntry(rl, false));
            refreshList();
        }));
    }

    private static String loopMark(boolean loop) {
        return I18n.m_118938_(loop ? "gui.bgmfieldmod.playlist.loop_mark.loop" : "gui.bgmfieldmod.playlist.loop_mark.once");
    }

    /**
     * After a removal, the selection moves to the row now at the same index, or to the new last
     * row. For example, removing index 4 of 5 selects index 3, and removing index 1 of 5 selects
     * what was index 2.
     */
    private void removeSelected() {
        EntryRow sel = list != null ? list.m_93511_() : null;
        if (sel == null)
            return;
        int idx = sel.index;
        if (idx < 0 || idx >= entries.size())
            return;
        entries.remove(idx);
        refreshList();
        if (!entries.isEmpty()) {
            int next = Math.min(idx, entries.size() - 1);
            list.m_6987_(list.m_93500_(next));
        }
    }

    /**
     * Moves by removing and reinserting the entry. A target out of range, such as moving the first
     * row up, is ignored. The row is reselected by index because refreshList builds new row
     * objects, so the old selection no longer matches any row.
     */
    private void moveSelected(int delta) {
        EntryRow sel = list != null ? list.m_93511_() : null;
        if (sel == null)
            return;
        int idx = sel.index;
        int next = idx + delta;
        if (idx < 0 || idx >= entries.size() || next < 0 || next >= entries.size())
            return;
        RealmDefinition.BgmPlaylistEntry e = entries.remove(idx);
        entries.add(next, e);
        refreshList();
        list.m_6987_(list.m_93500_(next));
    }

    private void toggleLoop() {
        EntryRow sel = list != null ? list.m_93511_() : null;
        if (sel == null)
            return;
        toggleLoopAtIndex(sel.index);
    }

    private void toggleLoopAtIndex(int idx) {
        if (idx < 0 || idx >= entries.size())
            return;
        RealmDefinition.BgmPlaylistEntry e = entries.get(idx);
        // A new entry with the flipped loop flag replaces the old one at the same index.
        entries.set(idx, new RealmDefinition.BgmPlaylistEntry(e.track(), !e.loop()));
        refreshList();
        // reselect the same entry
        if (list != null) {
            EntryRow row = list.m_93500_(idx);
            if (row != null)
                list.m_6987_(row);
        }
    }

    private void refreshList() {
        if (list == null)
            return;
        // All rows are discarded and rebuilt, one per entry and numbered by position, so right
        // after a refresh each row's index matches its entry's position.
        list.setEntries(entries);
        updateButtons();
    }

    /**
     * Up needs a row above the selection and Down a row below, while Remove and Loop only need a
     * selection. With a single entry selected, both Up and Down stay inactive.
     */
    private void updateButtons() {
        boolean hasSelection = list != null && list.m_93511_() != null;
        int selectedIndex = hasSelection ? list.m_93511_().index : -1;
        // The null checks cover the calls made during setup, before the buttons are created.
        if (removeButton != null)
            removeButton.f_93623_ = hasSelection;
        if (toggleLoopButton != null)
            toggleLoopButton.f_93623_ = hasSelection;
        if (upButton != null)
            upButton.f_93623_ = hasSelection && selectedIndex > 0;
        if (downButton != null)
            downButton.f_93623_ = hasSelection && selectedIndex >= 0 && selectedIndex < (entries.size() - 1);
    }

    private final class EntryList extends ObjectSelectionList<EntryRow> {
        public EntryList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
            super(mc, width, height, top, bottom, itemHeight);
            this.m_93488_(false); // render transparent background
            this.m_93496_(false);
        }

        public void setEntries(List<RealmDefinition.BgmPlaylistEntry> entries) {
            this.m_93516_();
            for (int i = 0; i < entries.size(); i++) {
                this.m_7085_(new EntryRow(i, entries.get(i)));
            }
        }

        /**
         * An out-of-range index returns null rather than reaching the list's get.
         * toggleLoopAtIndex checks for that null.
         */
        @Override
        public EntryRow m_93500_(int index) {
            if (index < 0 || index >= this.m_6702_().size())
                return null;
            return this.m_6702_().get(index);
        }

        /**
         * This exposes m_5747_ so the row's click handler can find where the loop mark starts.
         */
        public int rowLeft() {
            return this.m_5747_();
        }

        @Override
        public int m_5759_() {
            // The width is capped at 360, so an f_93388_ of 300 gives 276 and one of 500 gives
            // 360.
            return Math.min(360, this.f_93388_ - 24);
        }

        @Override
        protected int m_5756_() { // scrollbar position
            return this.f_93388_ - 10;
        }

        /**
         * Each selection change, whether from a click or from the screen reselecting after an
         * edit, refreshes the button states.
         */
        @Override
        public void m_6987_(EntryRow entry) {
            super.m_6987_(entry);
            updateButtons();
        }
    }

    private final class EntryRow extends ObjectSelectionList.Entry<EntryRow> {
        /**
         * index is the entry's position in entries when the rows were built. It supplies both the
         * number shown and the position passed to edits.
         */
        private final int index;
        private final RealmDefinition.BgmPlaylistEntry entry;

        private EntryRow(int index, RealmDefinition.BgmPlaylistEntry entry) {
            this.index = index;
            this.entry = entry;
        }

        @Override
        public Component m_142172_() {
            return Component.m_237113_(entry.track().toString());
        }

        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height, int mouseX, int mouseY,
                boolean hovered, float partialTick) {
            // selected row color: white, others: gray
            boolean selected = (f_93521_ != null && f_93521_.m_93511_() == this);
            int textColor = selected ? 0xFFFFFF : (hovered ? 0xEEEEEE : 0xDDDDDD);
            boolean loop = entry.loop();
            int loopColor = loop ? 0x55FF55 : textColor; // green for loop
            String number = (this.index + 1) + ". ";
            String loopMark = PlaylistEditorScreen.loopMark(loop);
            String name = entry.track().toString();
            // The row shows the number, then the loop mark, then the name trimmed to the row width
            // less 12. For example, width 276 leaves 264, and if the number and mark take 40, the
            // name gets 224.
            int x = left + 6, y = top + 6;
            int pad = 12;
            int maxWidth = Math.max(0, width - pad);
            g.m_280488_(f_96547_, number, x, y, textColor);
            x += f_96547_.m_92895_(number);
            g.m_280488_(f_96547_, loopMark, x, y, loopColor);
            x += f_96547_.m_92895_(loopMark);
            int remW = Math.max(0, maxWidth - (f_96547_.m_92895_(number) + f_96547_.m_92895_(loopMark)));
            String shown = ellipsize(name, remW);
            g.m_280488_(f_96547_, shown, x, y, textColor);
            // The full name is shown as a tooltip only when it was trimmed.
            if (hovered && !shown.equals(name)) {
                g.m_280557_(f_96547_, Component.m_237113_(name), mouseX, mouseY);
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (button == 0) {
                if (f_93521_ != null)
                    f_93521_.m_6987_(this);
                // If click is on the loop mark area, toggle on single click
                if (list != null) {
                    String number = (index + 1) + ". ";
                    String loopMark = PlaylistEditorScreen.loopMark(entry.loop());
                    // This uses the same offsets as drawing: 6 pixels in, then past the number's
                    // width. The row is selected before any toggle, so the button states are
                    // current when the flag flips.
                    int startX = list.rowLeft() + 6 + f_96547_.m_92895_(number);
                    int endX = startX + f_96547_.m_92895_(loopMark);
                    if (mouseX >= startX && mouseX <= endX) {
                        toggleLoopAtIndex(index);
                    }
                }
                // Only button 0 is consumed here. Other buttons return false and are left for
                // other handlers.
                return true;
            }
            return false;
        }
    }
}
