// Stand-in for Mojang's vertex format and draw modes.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode {
        LINES,
        TRIANGLES,
        QUADS
    }
}
