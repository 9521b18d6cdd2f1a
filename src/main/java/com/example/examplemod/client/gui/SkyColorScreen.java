/*
 * Lets the user build a 24-bit sky color with three sliders, one each for red, green and blue,
 * over a live preview box. The working color is one int field. Each slider's callback rewrites its
 * own byte, and the preview reads the int on every frame. Apply passes the int to the callback and
 * returns to the parent. Cancel and Escape return to the parent without calling it.
 */
package com.example.examplemod.client.gui;

import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * Sky color picker screen (R/G/B sliders).
 *
 * <p>Returns 0xRRGGBB via callback on apply.</p>
 */
public final class SkyColorScreen extends Screen {

    private final Screen parent;
    private final IntConsumer onApply;

    /**
     * Working color as 0xRRGGBB, always kept within 24 bits.
     */
    private int rgb24;
    private RgbSlider rSlider;
    private RgbSlider gSlider;
    private RgbSlider bSlider;

    /**
     * The initial value is masked to 24 bits, so 0xFF336699 becomes 0x336699.
     */
    public SkyColorScreen(Screen parent, int initialRgb24, IntConsumer onApply) {
        super(Component.m_237115_("gui.bgmfieldmod.vision.sky_color.title"));
        this.parent = parent;
        this.rgb24 = initialRgb24 & 0xFFFFFF;
        this.onApply = onApply;
    }

    @Override
    protected void m_7856_() {
        // The content is at most 260 wide and centered. Rows sit 22 apart starting 55 above the
        // middle, and the buttons sit 28 below the last slider row.
        int contentW = Math.min(260, this.f_96543_ - 40);
        int x = (this.f_96543_ - contentW) / 2;
        int y = this.f_96544_ / 2 - 55;

        int rowH = 20;
        int gap = 2;
        int sliderW = contentW;

        // Each slider callback clears its byte and ORs in the new value. Red 0x80 on 0x336699
        // gives (0x336699 & 0x00FFFF) | 0x800000 = 0x806699.
        rSlider = new RgbSlider(x, y, sliderW, rowH, Component.m_237115_("gui.bgmfieldmod.common.r"),
                (rgb24 >> 16) & 0xFF,
                v -> rgb24 = (rgb24 & 0x00FFFF) | ((v & 0xFF) << 16));
        this.m_142416_(rSlider);

        y += rowH + gap;
        gSlider = new RgbSlider(x, y, sliderW, rowH, Component.m_237115_("gui.bgmfieldmod.common.g"),
                (rgb24 >> 8) & 0xFF,
                v -> rgb24 = (rgb24 & 0xFF00FF) | ((v & 0xFF) << 8));
        this.m_142416_(gSlider);

        y += rowH + gap;
        bSlider = new RgbSlider(x, y, sliderW, rowH, Component.m_237115_("gui.bgmfieldmod.common.b"),
                (rgb24) & 0xFF,
                v -> rgb24 = (rgb24 & 0xFFFF00) | (v & 0xFF));
        this.m_142416_(bSlider);

        y += rowH + 8;
        // Two equal buttons with a 6-pixel gap between them. A content width of 260 gives buttons
        // 127 wide, with Cancel starting at x + 133.
        int btnW = (contentW - 6) / 2;
        // Apply sends the current color only if a callback was given, then returns to the parent
        // in either case.
        Button apply = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.apply"), b -> {
            if (this.onApply != null)
                this.onApply.accept(rgb24 & 0xFFFFFF);
            Minecraft.m_91087_().m_91152_(this.parent);
        }).m_252987_(x, y, btnW, 20).m_253136_();
        this.m_142416_(apply);

        Button cancel = Button.m_253074_(Component.m_237115_("gui.bgmfieldmod.common.cancel"),
                b -> Minecraft.m_91087_().m_91152_(this.parent))
                .m_252987_(x + btnW + 6, y, btnW, 20).m_253136_();
        this.m_142416_(cancel);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        Minecraft.m_91087_().m_91152_(this.parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The title is drawn at least 12 from the top and about 85 above the middle.
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, Math.max(12, this.f_96544_ / 2 - 85), 0xFFFFFF);

        // Preview box
        int previewW = Math.min(120, this.f_96543_ - 60);
        int previewH = 14;
        int px = (this.f_96543_ - previewW) / 2;
        // The preview is at most 120 wide, 14 tall, and centered above the sliders. Alpha is
        // forced to 0xFF, so the color is drawn opaque.
        int py = Math.max(28, this.f_96544_ / 2 - 70);
        g.m_280509_(px, py, px + previewW, py + previewH, 0xFF000000 | (rgb24 & 0xFFFFFF));
        // These four fills draw a 1-pixel white frame just outside the preview, on the top,
        // bottom, left and right.
        g.m_280509_(px - 1, py - 1, px + previewW + 1, py, 0xFFFFFFFF);
        g.m_280509_(px - 1, py + previewH, px + previewW + 1, py + previewH + 1, 0xFFFFFFFF);
        g.m_280509_(px - 1, py, px, py + previewH, 0xFFFFFFFF);
        g.m_280509_(px + previewW, py, px + previewW + 1, py + previewH, 0xFFFFFFFF);

        // Widgets are drawn after the preview, so they draw over it.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /**
     * Slider whose 0..1 position stands for an integer from 0 to 255. Its label reads as the
     * prefix text, a colon, and that integer.
     */
    private static final class RgbSlider extends AbstractSliderButton {
        private final Component prefix;
        private final IntConsumer onChanged;

        private RgbSlider(int x, int y, int width, int height,
                Component prefix, int initialValue0to255, IntConsumer onChanged) {
            // A start value of 51 becomes a position of 0.2. Out-of-range start values are clamped
            // first.
            super(x, y, width, height, Component.m_237119_(),
                    Mth.m_14045_(initialValue0to255, 0, 255) / 255.0);
            this.prefix = prefix;
            this.onChanged = onChanged;
            // Sets the label at once; without this call the slider would start with an empty
            // message.
            this.m_5695_();
        }

        private int getValue0to255() {
            // The position is rounded to the nearest step, so 0.5 gives 127.5, which rounds to
            // 128.
            return Mth.m_14045_((int) Math.round(this.f_93577_ * 255.0), 0, 255);
        }

        @Override
        protected void m_5695_() {
            int v = getValue0to255();
            this.m_93666_(Component.m_237113_(this.prefix.getString() + ": " + v));
        }

        @Override
        protected void m_5697_() {
            int v = getValue0to255();
            if (this.onChanged != null)
                this.onChanged.accept(v);
            this.m_5695_();
        }
    }
}
