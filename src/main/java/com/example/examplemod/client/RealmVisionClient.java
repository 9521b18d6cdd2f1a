/*
 * Holds the client's on/off switch for realm vision, which starts on, and flips it when the
 * registered key is used. registerKeyMappings must run before clientTick does anything, because
 * until then the key field is null and ticks are ignored. isEnabled exposes the current state to
 * other code.
 */
package com.example.examplemod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

/**
 * クライアント側のRealm Vision表示のON/OFF設定を管理する。
 *
 * <p>
 * 既定はON。キーバインドでON/OFFを切り替えられる。
 */
public final class RealmVisionClient {
    private static final String CATEGORY = "key.categories.bgmfieldmod";
    private static final String KEY_REALM_VISION = "key.bgmfieldmod.realm_vision";

    private static KeyMapping realmVisionKey;

    // デフォルト：表示ON
    private static boolean enabled = true;

    private RealmVisionClient() {
    }

    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        realmVisionKey = new KeyMapping(
                KEY_REALM_VISION,
                InputConstants.Type.KEYSYM,
                86, // V
                CATEGORY);
        event.register(realmVisionKey);
    }

    /**
     * クライアントtickでキー入力を処理し、トグルする。
     */
    public static void clientTick() {
        // The key stays null until registerKeyMappings runs, so early ticks skip input handling.
        if (realmVisionKey == null) {
            return;
        }

        // Each true result toggles the switch once, so two in one tick leave the state where it
        // started. The status message is shown only when a player exists.
        while (realmVisionKey.m_90859_()) {
            enabled = !enabled;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null) {
                mc.f_91074_.m_5661_(Component.m_237113_("Realm Vision: " + (enabled ? "ON" : "OFF")), true);
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
