// Stand-in for NeoForge's IQuadTransformer: only the vertex layout offsets the golf mod reads.
package net.neoforged.neoforge.client.model;

public interface IQuadTransformer {
    int STRIDE = 8, POSITION = 0;
}
