/*
 * Shows a searchable, scrollable list of items and lets the user pick one with a left click. The
 * caller supplies the items, a function that turns each item into its label, and a callback for
 * the chosen item. Each edit in the search box rebuilds the list from the full item snapshot,
 * keeping only items whose lowercased label contains the trimmed, lowercased query. Picking an
 * item runs the callback and then returns to the parent screen. Cancel and Escape return to the
 * parent screen without calling the callback.
 */
package com.example.examplemod.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * 通用列表選択画面（検索つき）。
 *
 * @param <T> 選択肢の型
 */
public final class SelectionScreen<T> extends Screen {

  /**
   * Screen that is shown again after a pick, on Cancel, or on Escape.
   */
  private final Screen parent;
  /**
   * Snapshot of the items taken at construction; later changes to the caller's list do not change
   * the choices.
   */
  private final List<T> allItems;
  private final Function<T, Component> labeler;
  private final Consumer<T> onSelect;

  private EditBox searchBox;
  private SelectionList list;

  /**
   * Every argument except the title is null-checked at once. List.copyOf also throws on a null
   * element, so every item reaching the list is non-null.
   */
  public SelectionScreen(Screen parent,
      Component title,
      List<T> items,
      Function<T, Component> labeler,
      Consumer<T> onSelect) {
    super(title);
    this.parent = Objects.requireNonNull(parent, "parent");
    this.allItems = List.copyOf(Objects.requireNonNull(items, "items"));
    this.labeler = Objects.requireNonNull(labeler, "labeler");
    this.onSelect = Objects.requireNonNull(onSelect, "onSelect");
  }

  /**
   * Lays out the search box at the top, the list below it, and Cancel at the bottom right. At
   * width 320 the box is 296 wide at x 12, and Cancel sits at x 228, 28 above the bottom edge.
   */
  @Override
  protected void m_7856_() {
    super.m_7856_();

    int pad = 12;
    int top = 28;
    this.searchBox = new EditBox(this.f_96547_, pad, top, this.f_96543_ - pad * 2, 20,
        Component.m_237115_("gui.bgmfieldmod.selection.search"));
    this.searchBox.m_94199_(256);
    // The list is created after the search box, so the responder checks for null before it
    // filters.
    this.searchBox.m_94151_(s -> {
      if (this.list != null)
        this.list.applyFilter(s);
    });
    this.m_142416_(this.searchBox);

    // The list starts 26 below the box top (at 54) and stops 40 above the bottom, which leaves
    // room for the hint and the Cancel row.
    int listTop = top + 26;
    int listBottom = this.f_96544_ - 40;
    this.list = new SelectionList(this.f_96541_, this.f_96543_, this.f_96544_, listTop, listBottom, 18);
    this.m_142416_(this.list);

    // The box was just created, so its text is empty and every item shows at first.
    this.list.setItems(this.allItems);

    this.m_142416_(Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.cancel"), b -> closeToParent())
        .m_252987_(this.f_96543_ - pad - 80, this.f_96544_ - 28, 80, 20)
        .m_253136_());

    // 画面を開いたら検索欄に自動でフォーカスする。
    this.m_264313_(this.searchBox);
  }

  /**
   * Escape and other close requests go to the parent screen instead of closing to the game.
   */
  @Override
  public void m_7379_() {
    closeToParent();
  }

  private void closeToParent() {
    Minecraft.m_91087_().m_91152_(this.parent);
  }

  @Override
  public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
    // 検索欄にフォーカスがある間は、キー入力を Screen 側より先に検索欄へ渡す。
    if (this.searchBox != null && this.searchBox.m_93696_()) {
      // When the box does not take a key but still reports itself as usable, the key is kept from
      // the screen, except Escape (256) and Tab (258), which close the screen and move the focus.
      if (this.searchBox.m_7933_(keyCode, scanCode, modifiers))
        return true;
      if (this.searchBox.m_94204_() && keyCode != 256 && keyCode != 258)
        return true;
    }
    return super.m_7933_(keyCode, scanCode, modifiers);
  }

  /**
   * While the box has focus, its result is returned even when false, so typed characters never
   * reach the screen's own handling.
   */
  @Override
  public boolean m_5534_(char codePoint, int modifiers) {
    // 検索欄にフォーカスがある場合は、文字入力を検索欄で処理する。
    if (this.searchBox != null && this.searchBox.m_93696_())
      return this.searchBox.m_5534_(codePoint, modifiers);
    return super.m_5534_(codePoint, modifiers);
  }

  /**
   * The background is drawn first, then the widgets, then the centered title at y 8.
   */
  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
    this.m_280273_(g);
    super.m_88315_(g, mouseX, mouseY, partialTick);

    g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);

    // The hint gets the number of rows that pass the current filter and is drawn on the same row
    // as Cancel.
    if (this.list != null) {
      int shown = this.list.getVisibleCount();
      Component hint = Component.m_237110_("gui.bgmfieldmod.selection.hint", shown);
      g.m_280430_(this.f_96547_, hint, 12, this.f_96544_ - 28, 0xAAAAAA);
    }
  }

  /**
   * Holds its own copy of the source items and rebuilds its entries from that copy whenever the
   * filter changes.
   */
  private final class SelectionList extends ObjectSelectionList<SelectionEntry> {
    private final List<T> items = new ArrayList<>();

    public SelectionList(Minecraft mc, int width, int height, int top, int bottom, int itemHeight) {
      super(mc, width, height, top, bottom, itemHeight);
      this.m_93488_(false);
      this.m_93496_(false);
    }

    /**
     * Replaces the source items and reapplies whatever text is in the search box. If the box is
     * absent, it uses an empty query, which shows everything.
     */
    public void setItems(List<T> all) {
      this.items.clear();
      this.items.addAll(all);
      applyFilter(SelectionScreen.this.searchBox != null ? SelectionScreen.this.searchBox.m_94155_() : "");
    }

    /**
     * Clears all entries and adds one for each matching item, calling the labeler again for every
     * item. For example, the input " Oak " becomes "oak" and keeps "Dark Oak Planks". A null,
     * empty, or all-space query keeps every item.
     */
    public void applyFilter(String raw) {
      String query = raw == null ? "" : raw.trim().toLowerCase(Locale.ROOT);
      this.m_93516_();
      for (T item : this.items) {
        Component label = SelectionScreen.this.labeler.apply(item);
        String labelText = label.getString().toLowerCase(Locale.ROOT);
        if (!query.isEmpty() && !labelText.contains(query))
          continue;
        this.m_7085_(new SelectionEntry(item, label));
      }
    }

    /**
     * Counts the entries currently in the list, which is the filtered count, not the total item
     * count.
     */
    public int getVisibleCount() {
      return this.m_6702_().size();
    }

    /**
     * A left click on a row selects that row's item and closes the screen. Any other click, or a
     * click outside the rows, gets the default list handling.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
      if (button == 0) {
        SelectionEntry e = this.m_93412_(mouseX, mouseY);
        if (e != null) {
          SelectionScreen.this.onSelect.accept(e.value);
          SelectionScreen.this.closeToParent();
          return true;
        }
      }
      return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * Rows are as wide as the list minus 24, capped at 360. A list 300 wide gives 276, and one 500
     * wide gives 360.
     */
    @Override
    public int m_5759_() {
      return Math.min(360, this.f_93388_ - 24);
    }

    @Override
    protected int m_5756_() {
      // スクロールバーを右端付近に置く。
      return this.f_93388_ - 10;
    }
  }

  /**
   * Pairs an item with the label computed while filtering, so drawing a row does not call the
   * labeler again.
   */
  private final class SelectionEntry extends ObjectSelectionList.Entry<SelectionEntry> {
    private final T value;
    private final Component label;

    private SelectionEntry(T value, Component label) {
      this.value = value;
      this.label = label;
    }

    @Override
    public Component m_142172_() {
      return this.label;
    }

    /**
     * Fills the row with translucent black, darker when hovered (alpha 0xB0 against 0x55), and
     * draws the label 6 pixels in and 4 pixels down.
     */
    @Override
    public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
        int mouseX, int mouseY, boolean hovered, float partialTick) {
      int x0 = left;
      int x1 = left + width;
      int y0 = top;
      int y1 = top + height;

      int bg = hovered ? 0xB0000000 : 0x55000000;
      g.m_280509_(x0, y0, x1, y1, bg);

      int color = hovered ? 0xFFFFFF : 0xE0E0E0;
      g.m_280430_(SelectionScreen.this.f_96547_, this.label, left + 6, top + 4, color);
    }
  }

}
