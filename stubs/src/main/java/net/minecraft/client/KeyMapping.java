// Stand-in for the game's key mapping (Minecraft 1.20.1): presses of its key are queued and
// consumed one at a time.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();
    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.keyCode = keyCode;
        ALL.add(this);
    }

    /** A press of the key: every mapping bound to it queues a click. */
    public static void click(int keyCode) {
        for (KeyMapping k : ALL) {
            if (k.keyCode == keyCode) k.clickCount++;
        }
    }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

}
