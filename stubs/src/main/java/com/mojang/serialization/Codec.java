// Stand-in for DataFixerUpper's Codec: only builds the mod's field codecs.
package com.mojang.serialization;

import java.util.List;

public interface Codec<A> {
    Codec<Boolean> BOOL = new Codec<>() {};
    default MapCodec<A> fieldOf(String name) { return new MapCodec<>(List.of(name)); }
    /**
     * The default is dropped here; DataFixerUpper's optional field yields it when absent.
     */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) { return new MapCodec<>(List.of(name)); }
}
