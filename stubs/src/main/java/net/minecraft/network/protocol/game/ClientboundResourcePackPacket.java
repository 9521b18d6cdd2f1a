// Stand-in for the game's resource pack request packet (Minecraft 1.20.1).
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

import org.jetbrains.annotations.Nullable;

public class ClientboundResourcePackPacket implements Packet<ClientGamePacketListener> {
    private final String url;
    private final String hash;
    private final boolean required;
    @Nullable
    private final Component prompt;

    public ClientboundResourcePackPacket(String url, String hash, boolean required, @Nullable Component prompt) {
        if (hash.length() > 40) throw new IllegalArgumentException("Hash is too long (max 40, was " + hash.length() + ")");
        this.url = url;
        this.hash = hash;
        this.required = required;
        this.prompt = prompt;
    }

    public String m_132031_() {
        return url;
    }

    public String m_132034_() {
        return hash;
    }

    public boolean m_179189_() {
        return required;
    }

    @Nullable
    public Component m_179190_() {
        return prompt;
    }

    @Override
    public void m_5797_(ClientGamePacketListener listener) {
        listener.handleResourcePack(this);
    }
}
