// Stand-in for the game's translation helper (Minecraft 1.20.1): formats a key from the lang table.
package net.minecraft.client.resources.language;

import java.util.IllegalFormatException;

import net.minecraft.locale.Language;

public class I18n {
    public static String m_118938_(String key, Object... args) {
        String pattern = Language.m_128107_().m_6834_(key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            // On a bad pattern the game returns "Format error: " before the pattern; this returns
            // the pattern alone.
            return pattern;
        }
    }
}
