// Stand-in for Mojang's buffer builder: it keeps the vertices (position after the matrix, colour)
// of the buffer being built; nothing is drawn.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public class BufferBuilder {
    /** One vertex: position and RGBA colour. */
    public record Vertex(float x, float y, float z, float r, float g, float b, float a) {
    }

    /** A finished buffer. */
    public record RenderedBuffer(VertexFormat.Mode mode, List<Vertex> vertices) {
    }

    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode;
    private float x;
    private float y;
    private float z;
    private float[] color = {1, 1, 1, 1};

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        vertices.clear();
    }

    public BufferBuilder m_5483_(double x, double y, double z) {
        this.x = (float) x;
        this.y = (float) y;
        this.z = (float) z;
        return this;
    }

    public BufferBuilder m_252986_(Matrix4f matrix, float x, float y, float z) {
        Vector4f v = matrix.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x, v.y, v.z);
    }

    public BufferBuilder m_85950_(float r, float g, float b, float a) {
        this.color = new float[]{r, g, b, a};
        return this;
    }

    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, color[0], color[1], color[2], color[3]));
    }

    public RenderedBuffer m_231175_() {
        return new RenderedBuffer(mode, List.copyOf(vertices));
    }
}
