// Stand-in for Mojang's buffer uploader: a drawn buffer is handed to the frame being rendered.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.GameRenderer;

public final class BufferUploader {
    private BufferUploader() {
    }

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        GameRenderer.frame().buffers().add(buffer);
    }
}
