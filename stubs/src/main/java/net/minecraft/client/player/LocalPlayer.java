// Stand-in for the game's client player (Minecraft 1.20.1): the player this client plays,
// mirroring its server counterpart.
package net.minecraft.client.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

public class LocalPlayer extends Player {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Messages shown to the player, in order: chat lines and action-bar lines. */
    public final List<Component> chat = new ArrayList<>();
    public final List<Component> actionBar = new ArrayList<>();
    public int permissionLevel;

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    @Override
    public void m_5661_(Component message, boolean overlay) {
        (overlay ? actionBar : chat).add(message);
        LOGGER.info("[{}] {}", overlay ? "Action bar" : "Chat", message.getString());
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
}
