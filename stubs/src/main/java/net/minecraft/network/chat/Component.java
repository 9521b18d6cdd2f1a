// Stand-in for the game's chat component (Minecraft 1.20.1): literal or translated text.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, translations resolved from the lang files. */
    String getString();

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("", null, new Object[0]);
    }
}
