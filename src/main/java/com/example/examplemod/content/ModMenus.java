/*
 * Registers the realm settings menu type in the bgmfieldmod namespace.
 */
package com.example.examplemod.content;

import com.example.examplemod.content.menu.RealmBlockMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenus {
    private ModMenus() {
    }

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "bgmfieldmod");

    /**
     * The Forge factory passes the extra data buffer that NetworkHooks.openScreen fills with the
     * block position in RealmBlock, so RealmBlockMenu::new must accept that buffer as well as the
     * window id and inventory.
     */
    public static final RegistryObject<MenuType<RealmBlockMenu>> REALM_MENU = MENUS.register("realm_menu", () ->
            IForgeMenuType.create(RealmBlockMenu::new)
    );
}
