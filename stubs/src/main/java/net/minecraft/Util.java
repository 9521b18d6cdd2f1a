// Stand-in for the game's utilities (Minecraft 1.20.1): the desktop platform, which logs the
// folders it is asked to open instead of opening them.
package net.minecraft;

import java.io.File;
import java.util.Locale;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

public class Util {
    private static final Logger LOGGER = LogUtils.getLogger();

    public enum OS {
        LINUX, WINDOWS, OSX, UNKNOWN;

        public void m_137644_(File file) {
            LOGGER.info("Opening {} in the file manager", file.getAbsolutePath());
        }
    }

    public static OS m_137581_() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.contains("win")) return OS.WINDOWS;
        if (name.contains("mac")) return OS.OSX;
        // Lacks the game's SOLARIS: Solaris gives UNKNOWN here.
        return name.contains("linux") || name.contains("unix") ? OS.LINUX : OS.UNKNOWN;
    }
}
