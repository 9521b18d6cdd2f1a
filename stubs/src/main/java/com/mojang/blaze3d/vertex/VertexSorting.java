// Stand-in for Mojang's vertex sorting.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
    VertexSorting f_276633_ = new VertexSorting() { };
}
