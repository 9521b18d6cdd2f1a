// Stand-in for the game's registry of container screens by menu type (Minecraft 1.20.1).
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> constructor) {
        // A repeat registration here replaces the old one; the game throws instead.
        SCREENS.put(type, constructor);
    }

    /** Shows the screen registered for the type of the menu the client just opened; false when none is. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> boolean open(Minecraft minecraft, MenuType<?> type, M menu, Component title) {
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (constructor == null) return false;
        minecraft.m_91152_(constructor.create(menu, minecraft.f_91074_.m_150109_(), title));
        return true;
    }
}
