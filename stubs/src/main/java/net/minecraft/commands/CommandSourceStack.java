// Stand-in for the game's command source (Minecraft 1.20.1): who runs a command, with which
// permission, and where its feedback goes.
package net.minecraft.commands;

import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jetbrains.annotations.Nullable;

public class CommandSourceStack {
    private final CommandSource source;
    private final MinecraftServer server;
    @Nullable
    private final ServerPlayer player;
    private final int permissionLevel;

    public CommandSourceStack(CommandSource source, MinecraftServer server, @Nullable ServerPlayer player, int permissionLevel) {
        this.source = source;
        this.server = server;
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException("A player is required to run this command here");
        return player;
    }

    public MinecraftServer m_81377_() {
        return server;
    }

    /**
     * allowLogging is ignored and the message always reaches the source; the game may also
     * broadcast it to operators, and can stay silent.
     */
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        source.m_213846_(message.get());
    }

    public void m_81352_(Component message) {
        source.m_213846_(message);
    }
}
