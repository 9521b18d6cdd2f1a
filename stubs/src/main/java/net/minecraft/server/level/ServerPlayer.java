// Stand-in for the game's server player (Minecraft 1.20.1).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.GamePackets;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final ServerPlayerGameMode f_8941_;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        f_8906_.m_9829_(new GamePackets.SystemChat(message, actionBar));
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_6846_().permissionLevel(this) >= level;
    }

    @Override
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }

    /** The player's command source, with the player's permission level. */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, f_8924_, this, f_8924_.m_6846_().permissionLevel(this));
    }

    /** Runs a command line as this player, as typing it in chat does. */
    public int runCommand(String command) {
        return f_8924_.m_129892_().m_230957_(m_20203_(), command);
    }

    /** Moves the player; the client's copy follows. */
    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
        sendPosition();
    }

    @Override
    public void m_20260_(boolean shiftKeyDown) {
        super.m_20260_(shiftKeyDown);
        if (f_8906_ != null) sendPosition();
    }

    private void sendPosition() {
        f_8906_.m_9829_(new GamePackets.PlayerPosition(m_20185_(), m_20186_(), m_20189_(), m_6144_()));
    }

    /** Moves the player to another level, which the client loads anew. */
    public void changeDimension(ServerLevel destination) {
        ServerLevel from = m_284548_();
        from.m_6907_().remove(this);
        setLevel(destination);
        destination.m_6907_().add(this);
        f_8924_.m_6846_().sendLevel(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
    }

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /**
     * Posts no PlayerContainerEvent.Close and moves no crafting state to the inventory menu, both
     * of which the game with Forge does when a menu closes.
     */
    public void m_6915_() {
        f_8906_.m_9829_(new GamePackets.ContainerClose(f_36096_.f_38840_));
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** Closes an open menu that is no longer valid, as each player tick does. */
    public void tick() {
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
    }

    public Level level() {
        return m_9236_();
    }
}
