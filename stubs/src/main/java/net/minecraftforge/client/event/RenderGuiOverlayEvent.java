// Stand-in for Forge 47: fired on the game bus around each HUD overlay layer.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final Window window;
    private final GuiGraphics guiGraphics;
    /**
     * The game's event exposes the overlay through a getter; here it cannot be read.
     */
    private final String overlay;

    public RenderGuiOverlayEvent(Window window, GuiGraphics guiGraphics, String overlay) {
        this.window = window;
        this.guiGraphics = guiGraphics;
        this.overlay = overlay;
    }

    public Window getWindow() {
        return window;
    }

    public GuiGraphics getGuiGraphics() {
        return guiGraphics;
    }

    @Cancelable
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(Window window, GuiGraphics guiGraphics, String overlay) {
            super(window, guiGraphics, overlay);
        }
    }
}
